/*
 * Shows one customer's profile to the merchant, loads that customer's activity statistics from the
 * server, and lets the merchant edit a remark and start a chat. The customer arrives as a
 * serializable intent extra and is shown immediately. loadIntentData also sends a detail request;
 * its response fills the statistics, overwrites the customer's profile fields and calls
 * showCustomerInfo again. The save button toggles an edit mode and posts the remark text when
 * leaving it, while a text watcher limits the remark box. The chat entry first queries a
 * customer-service endpoint and opens the chat only when the returned user id equals the logged-in
 * user's id.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.im.message.ChatMessageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class ContactDetailActivity extends TitleBarActivity {

    /**
     * Round avatar view; it gets the default face drawable before the remote avatar is requested.
     */
    private CircularImage avatarImage;

    private TextView nicknameText;
    private TextView nameText;
    private TextView ageSexText;
    private TextView mobileText;
    private TextView chatText;
    private TextView visitSiteCountText;
    private TextView visitPcCountText;
    private TextView readTopicCountText;
    private TextView shareTopicCountText;
    private TextView loginCountText;
    private TextView lastLoginText;
    private Button saveButton;
    private EditText descriptionEdit;

    /**
     * 当前登录的用户ID
     */
    private String userId;

    /** 商家ID */
    private String entId;

    /**
     * True while the remark box is editable. Each save-button click flips it, and flipping back to
     * false triggers the save request.
     */
    private boolean editing = false;

    /**
     * 保存SharedPrefences中的用户信息
     */
    private SharedPrefs prefs;

    /**
     * The customer being shown. It is taken from the intent, later overwritten with server data,
     * and passed as-is to the chat screen.
     */
    private CustomerInfo customer;

    /**
     * Shared application request queue used by the detail and remark requests; it must be set
     * before loadCustomerDetails runs.
     */
    private RequestQueue requestQueue;


    /**
     * bindViews runs first because loadIntentData starts a request whose callback writes to the
     * bound views. showCustomerInfo then renders the intent data without waiting for that
     * response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_activity);
        bindViews();

        loadIntentData();

        showCustomerInfo();
    }


    private void loadIntentData() {
        prefs = SharedPrefs.getInstance(ContactDetailActivity.this);
        requestQueue = EETOPINApplication.getInstance().getRequestQueue();
        // When nothing is stored, the enterprise id falls back to "-1" and the user id to an empty
        // string.
        entId = prefs.getString("ent_id", "-1");
        userId = prefs.getString("userId", "");
        customer = (CustomerInfo) getIntent().getSerializableExtra("CONTACT_DETAIL");
        // A missing extra is replaced by an empty CustomerInfo, so later code always has an object
        // to read.
        if (customer == null) {
            customer = new CustomerInfo();
        }

        //把用户信息显示到界面上
        loadCustomerDetails();
    }


    private void bindViews() {
        avatarImage = findViewById(R.id.contact_detail_head_imgae);
        nicknameText = findViewById(R.id.contact_detail_nickname);
        nameText = findViewById(R.id.contact_detail_name);
        ageSexText = findViewById(R.id.contact_detail_age);
        mobileText = findViewById(R.id.contact_detail_mobile);
        saveButton = findViewById(R.id.contact_detail_btn_save);
        chatText = findViewById(R.id.contact_detail_chat);

        visitSiteCountText = findViewById(R.id.contact_detail_txt_visitsite_num);
        visitPcCountText = findViewById(R.id.contact_detail_txt_visitpcsite_num);
        readTopicCountText = findViewById(R.id.contact_detail_txt_readtopic_num);
        shareTopicCountText = findViewById(R.id.contact_detail_txt_sharetopic_num);
        loginCountText = findViewById(R.id.contact_detail_txt_login_num);
        lastLoginText = findViewById(R.id.contact_detail_txt_login_time);
        descriptionEdit = findViewById(R.id.contact_detail_edt_des);

        saveButton.setOnClickListener(this);
        chatText.setOnClickListener(this);
        descriptionEdit.addTextChangedListener(new TextWatcher() {

            // Offsets of the latest edit. beforeTextChanged records where it starts and
            // onTextChanged where the inserted text ends, so afterTextChanged can remove that
            // insertion.
            int startPosition;
            int endPosition;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                endPosition = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                startPosition = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputTxt = s.toString();
                int index = startPosition;
                // The pattern fails for more than 200 characters, and also for text containing a
                // line break, since . does not match line terminators. For example, 195 characters
                // with 10 pasted at the end gives start 195 and end 205; those 10 are deleted and
                // the cursor returns to 195.
                if (!TextUtils.isEmpty(inputTxt) && !inputTxt.matches("^.{0,200}$")) {
                    Toast.makeText(ContactDetailActivity.this, R.string.description_max_num, Toast.LENGTH_SHORT).show();
                    s.delete(startPosition, endPosition);
                    descriptionEdit.setText(s);
                    descriptionEdit.setSelection(index);
                }

            }
        });
    }


    private void showCustomerInfo() {
        if (customer == null) return;

        // Sets the default face first, then hands the avatar path to the shared image loader for
        // this view.
        avatarImage.setImageResource(R.drawable.face);
        ImageLoaderHelper.getInstance().display(customer.getAvtar_path(), avatarImage);

        String nickName = customer.getNickName();
        // An empty nickname falls back to the mobile number.
        if (TextUtils.isEmpty(nickName)) nickName = customer.getMobile();
        this.nicknameText.setText(nickName);

        String userName = customer.getUsername();
        // An empty real name hides its row entirely instead of showing an empty label.
        if (TextUtils.isEmpty(userName)) {
            nameText.setVisibility(View.GONE);
        } else {
            userName = "姓名：" + userName;
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(userName);
        }

        int age = customer.getAge();
        // Sex 0 reads as female and any other value as male. Age appears only when positive, so
        // sex 1 with age 25 shows "男  25岁", and age 0 shows the sex alone.
        String strSex = customer.getSex() == 0 ? "女" :"男";
        String strAge = age > 0 ? "" + age + "岁" : "" ;
        this.ageSexText.setText(new StringBuilder().append(strSex).append("  ").append(strAge).toString());

        this.mobileText.setText("手机号：" + customer.getMobile());

        // A shop VIP state of 1 or more puts the VIP icon to the right of the nickname. Otherwise
        // any earlier icon is cleared, which matters because this method runs twice.
        if (customer.getShop_vip_state() >= 1) {
            setCompoundIcon(nicknameText, R.drawable.vip_detail);
        } else {
            setCompoundIcon(nicknameText, 0);
        }
    }

    /**
     * 设置文字右边的复合图标，resId为0时清除图标
     */
    private void setCompoundIcon(TextView textView, int resId) {
        if (resId == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable vip = getResources().getDrawable(resId);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; a drawable without bounds draws at zero size.
            vip.setBounds(0, 0, vip.getMinimumWidth(), vip.getMinimumHeight());
            textView.setCompoundDrawables(null, null, vip, null);
        }
    }

    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_contact_detail);
    }

    @Override
    protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
        // Only the back button is shown in the title bar.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.contact_detail_btn_save:
                // The same button acts as Edit and Save. Entering edit mode enables the box and
                // moves the cursor to the end of its text; leaving it disables the box and posts
                // the remark.
                editing = !editing;
                if (editing) {
                    saveButton.setText(R.string.save);
                    descriptionEdit.setEnabled(true);
                    Editable editable = descriptionEdit.getText();
                    if (editable instanceof Spannable) {
                        Spannable spanText = (Spannable) editable;
                        Selection.setSelection(spanText, editable.length());
                    }
                } else {
                    saveButton.setText(R.string.edit);
                    descriptionEdit.setEnabled(false);
                    saveDescription();
                }
                break;

            case R.id.contact_detail_chat:
                // Passes the enterprise id read from preferences.
                startChat(entId);
                break;

        }
    }

    private void startChat(String ent_id) {
        String url = AppConstants.apiBaseUrl + "my/customerService";
        // Sends a GET to the customer-service endpoint with the customer's user id and the
        // enterprise id; a successful reply goes to handleChatResponse.
        RequestUtils.get(ContactDetailActivity.this, ApiParams.userEntUrl(url, "" + customer.getUser_id(), ent_id), new StringCallback() {
            @Override
            public void onSuccess(String resp) {
                handleChatResponse(resp);
            }
            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    protected void handleChatResponse(String resp) {
        // A null parse result is reported as a network error.
        JSONObject object = EncryptedJsonParser.parseEncryptedJson(resp);
        if (object == null) {
            EETOPINApplication.showToast("网络错误！");
            return;
        }

        JSONStatus status = ResponseParser.parseStatus(object);
        JSONObject bizObject = ResponseParser.getBizObject(object);
        // Success needs both a biz object and status code 0; otherwise the server's error message
        // is shown.
        if (bizObject != null && status.getStatus_code() == 0) {

            String customerUserId = bizObject.optString("user_id");
            // The chat opens only when the user id returned by the service equals the logged-in
            // user's id; otherwise the change_kefu message is shown.
            if (!userId.equals(customerUserId)) {
                Toast.makeText(ContactDetailActivity.this, R.string.change_kefu, Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing is_vip reads as 0 and is passed through to the chat screen.
            int isVip = bizObject.optInt("is_vip", 0);
            openChat(isVip);
        } else {
            EETOPINApplication.showToast(status.getError_msg());
        }
    }



    /**
     * 打开聊天窗口
     * @param isVip 是否VIP
     */
    private void openChat(int isVip){
        // Ignores the tap when CommonUtils.checkClickInterval reports it as too soon after the
        // previous one.
        boolean isClickValid = CommonUtils.checkClickInterval();
        if (!isClickValid) return;

        int brandType = prefs.getInt("is_brand", 0);
        // An is_brand value of 2 selects chat type 3; any other value, including the default 0,
        // selects type 1.
        int chatType = brandType != 2 ? 1 : 3;
        ChatMessageHelper.openChatByCustomer(ContactDetailActivity.this, this.customer, entId, chatType, isVip);
    }


    /**
     * 根据用户ID加载顾客信息
     */
    private void loadCustomerDetails() {
        // Builds the URL for the activeDetails endpoint from the enterprise id and the customer's
        // user id.
        String wholeUrl = ApiParams.entUserUrl(AppConstants.apiBaseUrl + "shop/user/activeDetails", entId, this.customer.getUser_id());
        StringRequest stringRequest = new StringRequest(wholeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body, failed decryption, non-zero status or missing biz object
                        // each drop the response silently, leaving the intent data on screen.
                        if (response == null) return;
                        JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
                        if (jsonObject == null) return;
                        JSONStatus status = ResponseParser.parseStatus(jsonObject);
                        if (status.getStatus_code() != 0) return;
                        JSONObject bizObject = ResponseParser.getBizObject(jsonObject);
                        if (bizObject == null) return;
                        visitSiteCountText.setText("" + bizObject.optInt("visit_m_site", 0));
                        visitPcCountText.setText("" + bizObject.optInt("visit_pc_site", 0));
                        readTopicCountText.setText("" + bizObject.optInt("read_topic", 0));
                        shareTopicCountText.setText("" + bizObject.optInt("share_topic", 0));
                        loginCountText.setText("" + bizObject.optInt("login", 0));
                        // The key discription fills the remark box, replacing its current
                        // contents.
                        descriptionEdit.setText(bizObject.optString("discription"));
                        // last_login_time is in seconds and is multiplied by 1000 for Date. A
                        // missing or non-positive value shows the zero placeholder instead.
                        long lastLoginTime = bizObject.optLong("last_login_time");
                        if (lastLoginTime > 0) {
                            Date date = new Date(lastLoginTime * 1000);
                            // The pattern puts the date and the time on separate lines.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss");
                            lastLoginText.setText(format.format(date));
                        } else {
                            lastLoginText.setText("0000/00/00\n--:--:--");
                        }

                        // Server profile fields overwrite the intent copy before the view is
                        // redrawn, so a later chat gets the updated customer; is_mem maps to the
                        // shop VIP state.
                        customer.setAvtar_path(bizObject.optString("avatar_url"));
                        customer.setUsername(bizObject.optString("user_name"));
                        customer.setNickName(bizObject.optString("nickname"));
                        customer.setSex(bizObject.optInt("sex", 0));
                        customer.setMobile(bizObject.optString("mobile"));
                        customer.setShop_vip_state(bizObject.optInt("is_mem",0));
                        showCustomerInfo();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show the message CommonUtils derives from the Volley error.
                Toast.makeText(ContactDetailActivity.this, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * 保存用户备注信息
     */
    private void saveDescription() {
        // Sends the box's current text as the remark for this enterprise and customer.
        String des = descriptionEdit.getText().toString();
        String url = AppConstants.apiBaseUrl + "shop/user/remark";
        HashMap<String, String> params = ApiParams.remarkParams(entId, customer.getUser_id(), des);
        StringPostRequest request = new StringPostRequest(url,
                params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A null body and a non-zero status both show the same failure message; only
                // status 0 shows success.
                if (response == null) {
                    Toast.makeText(ContactDetailActivity.this, R.string.save_des_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
                JSONStatus status = ResponseParser.parseStatus(jsonObject);
                if (status.getStatus_code() != 0) {
                    Toast.makeText(ContactDetailActivity.this, R.string.save_des_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(ContactDetailActivity.this, R.string.save_des_success, Toast.LENGTH_SHORT).show();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContactDetailActivity.this, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }
}
