/*
 * Shows the merchant's customers in a pull-to-refresh list, loaded from the server page by page
 * and filtered by the search text, a sort order and an all-or-active filter. Refresh and load-more
 * gestures set the page counter and call loadCustomers. Its callback parses the answer into the
 * shared customerList and posts message 0 to the handler, which closes popups, stops the
 * indicators, sorts the list and hands it to the adapter. The title's right button opens a popup,
 * then a bottom dialog whose choices reach changeFilter through the handler and start a new
 * refresh. If a request fails with no network, the list is filled from the local DAO copy.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.adapter.CustomerAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.dao.CustomerInfoDao;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.entity.CustomerList;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends TitleBarFragment {

    /**
     * Set once, in onCreateView, to the hosting activity. The DAO, toasts and popups all use it.
     */
    private Context context;
    private TextView orderTextView, selectTextView;
    private ListView listView;

    private View rootView;
    private CustomerAdapter adapter;
    private ImageView cancelImageView;
    private EditText searchEditText;
    private RefreshLayout refreshLayout;
    /**
     * Sent to the server as orderType; changeFilter sets 1 with sortByName true and 2 with sortByName
     * false, so the two must be changed together.
     */
    private int orderType = 1; //客户排序方式
    /**
     * Sent to the server as the filter parameter. changeFilter sets 1 for the all-customers choice
     * and 2 for the active-customers choice.
     */
    private int selectType = 1;  //是否活跃客户
    private String entId;
    private String userId;
    /**
     * Null until the popup is first shown; each show replaces the reference. dismissPopup accepts
     * null, so callers need not check.
     */
    private PopupWindow orderPopup = null;
    private PopupWindow dialogPopup = null;
    /**
     * The one list the adapter was built with. It is cleared and refilled in place, never
     * replaced, so the adapter and this fragment always see the same rows.
     */
    private ArrayList<CustomerInfo> customerList = new ArrayList<>();
    /**
     * Passed to the adapter and to sortCustomers. When the device is offline, it also picks which
     * DAO query fills the list.
     */
    private boolean sortByName = true; // true->按名称排序    false->按时间排序
    /**
     * One-based. onRefresh resets it to 1 and onLoadmore increments it before requesting.
     * handleResponse reads it when the answer arrives to decide whether to replace or append.
     */
    private int page = 1;  //显示客户的页数


    /**
     * The view is built once and kept in rootView. On later calls it is detached from its old
     * parent, because a view can have only one parent. Listeners, data and the adapter therefore
     * survive view recreation, and init runs only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.contacts_activity, null);
            context = getActivity();
            initViews(rootView);
            initData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so the adapter exists here. Rows are redrawn
        // each time the fragment comes back.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        // entId comes from the "sharedpref" store and userId from the default store; each falls
        // back to "-1". Both are sent with every list request.
        entId = SharedPrefs.getInstance("sharedpref", context).getString("ent_id", "-1");
        userId = SharedPrefs.getInstance(context).getString("global_user_id", "-1");
        // Needs refreshLayout, so initViews must run first. After the 500 ms delay, onRefresh
        // loads page 1.
        refreshLayout.autoRefresh(500);  //头部刷新
    }

    private void initViews(View view) {
        listView = rootView.findViewById(R.id.listview);
        initRefreshLayout(rootView);
        // Receives the same customerList reference that handleResponse and onFailure fill.
        adapter = new CustomerAdapter(context, listView, customerList, sortByName);
        listView.setAdapter(adapter);

        //清空搜索栏
        cancelImageView = view.findViewById(R.id.contacts_cancelview);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides this icon through afterTextChanged but does not reload
                // the list; the next search or refresh uses the empty text.
                searchEditText.setText(null);
            }
        });

        searchEditText = view.findViewById(R.id.contacts_edt_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    cancelImageView.setVisibility(View.VISIBLE);
                } else {
                    cancelImageView.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, go and done all start a refresh. That resets page to 1, and
                // loadCustomers reads the current text. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    refreshLayout.autoRefresh(10);
                    return true;
                }
                // For IME actions the event can be null, so the hardware enter key is checked only
                // when an event is present.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    refreshLayout.autoRefresh(10);
                    return true;
                }
                return false;
            }
        });

    }

    private void initRefreshLayout(View view) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        // Loading more also starts by itself when the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {  //底部加载
                page++;
                loadCustomers(page + "");
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {  //头部刷新
                page = 1;
                loadCustomers(page + "");
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * fragment. Codes: 0 ends a load (obj is optional toast text), 1 and 2 open the sort or filter
     * dialog, 3 to 6 map to changeFilter(0) to changeFilter(3), and 7 closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissPopup(orderPopup);
                    dismissPopup(dialogPopup);
                    refreshLayout.finishLoadmore();//结束底部加载：
                    refreshLayout.finishRefresh();//结束头部加载：
                    // The time of the last answer is stored as a locale-formatted string under
                    // "lastupdatetime_customer".
                    EETOPINApplication.sharedPrefs.putString("lastupdatetime_customer", new Date().toLocaleString());
                    // Sorting happens locally after every page, so appended pages are merged into
                    // one order. For example, 50 rows plus 20 more are sorted as 70.
                    CommonUtils.sortCustomers(customerList, sortByName);
                    adapter.updateData(customerList, sortByName);
                    // handleResponse sets obj only for empty, no-more or error answers; a normal
                    // load shows no toast.
                    if (msg.obj != null)
                        Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    showSelectDialog(context, listView, true);
                    break;
                case 2:
                    showSelectDialog(context, listView, false);
                    break;
                case 3: // 按名称排序
                    changeFilter(0);
                    break;
                case 4:
                    changeFilter(1);
                    break;
                case 5:
                    changeFilter(2);
                    break;
                case 6: {
                    changeFilter(3);
                    break;
                }

                case 7:
                    dismissPopup(dialogPopup);
                    break;
            }

        }
    };

    /**
     * Values 0 and 1 change the sort (orderType 1 by name, orderType 2 by time); 2 and 3 change
     * the filter. For example, message 4 calls changeFilter(1), which sets orderType 2 and
     * sortByName false, and then page 1 reloads with the new parameters. The load's message 0
     * closes the dialog.
     */
    private void changeFilter(int filter) {
        switch (filter) {
            case 0: {
                orderType = 1;
                sortByName = true;
                break;
            }
            case 1: {
                orderType = 2;
                sortByName = false;
                break;
            }
            case 2: {
                selectType = 1;
                break;
            }
            case 3: {
                selectType = 2;
                break;
            }
        }
        refreshLayout.autoRefresh(500);
    }

    private void loadCustomers(final String pageNo) {
        // The search text is read when the request is made, not when it was typed.
        String keyString = searchEditText.getText().toString();
        HashMap<String, String> params = ApiParams.searchParams(entId, userId, keyString, orderType + "", selectType + "", pageNo, "50");
        RequestUtils.post(AppConstants.apiBaseUrl + "shop/user/list", params, new StringCallback() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            @Override
            public void onFailure(String error) {

                // The popups are closed and both indicators stopped before the activity check, so
                // this cleanup happens even when the fragment is detached.
                dismissPopup(orderPopup);
                dismissPopup(dialogPopup);
                refreshLayout.finishRefresh();//结束头部加载：
                refreshLayout.finishLoadmore();//结束底部加载：
                if (getActivity() == null) {
                    return;
                }
                // Only offline failures fall back to the local copy that handleResponse saved;
                // other failures leave the shown list as it is.
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    customerList.clear();
                    if (sortByName) {
                        customerList.addAll(CustomerInfoDao.getInstance(getActivity()).getAllOrderedByLetter());
                    } else {
                        customerList.addAll(CustomerInfoDao.getInstance(getActivity()).getAllOrderedByLoginTime());
                    }
                    adapter.updateData(customerList, sortByName);
                }
            }
        });

    }

    /**
     * Replaces the list on page 1 and appends on later pages, mirroring the same data into the
     * DAO. Every answer, an error one too, sends the message that ends the refresh indicators.
     */
    private void handleResponse(String responseString) {

        // Obtained first so that every branch ends by sending it.
        Message message = handler.obtainMessage();
        JSONObject jResult = EncryptedJsonParser.parseEncryptedJson(responseString);
        JSONStatus jStatus = ResponseParser.parseStatus(jResult);
        JSONPage jPage = ResponseParser.parsePage(jResult);

        if (jStatus.getStatus_code() == 0) {
            JSONArray jArr = ResponseParser.getBizArray(jResult);
            try {
                // A total of zero clears the list (the DAO copy is kept). A non-zero total with an
                // empty page means load-more went past the last page, and the list is left as it
                // is.
                if (jPage.getTotal_items() != 0) {
                    if (ResponseParser.getBizArray(jResult).length() == 0) {
                        message.obj = "没有更多的客户了";
                    } else {
                        CustomerList customerList1 = new CustomerList(jArr);
                        // Page 1 replaces both the in-memory list and the DAO copy; later pages
                        // append to both. For example, 50 rows on refresh and then 20 on page 2
                        // leave 70 in each.
                        if (page == 1) {
                            customerList.clear();
                            CustomerInfoDao.getInstance(context).clear();
                        }
                        CustomerInfoDao.getInstance(context).saveAll(customerList1.getList());
                        customerList.addAll(customerList1.getList());
                    }
                } else {
                    message.obj = "没有客户哦!";
                    customerList.clear();
                }
            } catch (JSONException e) {
                // CustomerList is built before anything is cleared, so a parse failure leaves the
                // list unchanged. Message 0 is still sent, without text.
                e.printStackTrace();
            }
        } else {
            // A non-zero status shows the server's error text and keeps the current rows.
            message.obj = jStatus.getError_msg();
        }
        message.what = 0;
        // The list and views are updated in the handler, not in the network callback.
        handler.sendMessage(message);
    }

    @Override
    protected void onLeftButtonClick() {

    }

    @Override
    protected void onRightButtonClick() {
        // The popup is anchored under the title bar's right button, looked up in the activity's
        // view.
        showOrderPopup(getActivity(), getActivity().findViewById(R.id.title_btn_right));
    }

    /**
     * Each call inflates a new popup and replaces orderPopup. Its two entries send messages 1 and
     * 2, which open the bottom dialog with sort choices or filter choices. The popup closes when a
     * load finishes or the fragment is destroyed.
     */
    public void showOrderPopup(final Context context, View parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_layout, null, false);
        orderTextView = view.findViewById(R.id.orderTextView);
        selectTextView = view.findViewById(R.id.selectTextView);

        orderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });

        selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        orderPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        orderPopup.setFocusable(true);
        orderPopup.setOutsideTouchable(false);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable cd = new ColorDrawable(0x0000);
        orderPopup.setBackgroundDrawable(cd);

        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.pop_bg);
        // Half the width difference centres the popup, taken to be as wide as the pop_bg image,
        // under the button. For example, a 300 px bitmap and a 100 px button give xOff 100, so the
        // popup is shifted 100 px left; the -20 lifts it 20 px up.
        int xOff = background.getWidth() / 2 - parent.getWidth() / 2;
        orderPopup.update();
        orderPopup.showAsDropDown(parent, -xOff, -20);

    }

    /**
     * showName true offers name or time order (messages 3 and 4); false offers all or active
     * customers (messages 5 and 6). Cancel sends 7. The popup fills the screen, is anchored at the
     * bottom and closes on outside touches.
     */
    private void showSelectDialog(Context context, View parent, final boolean showName) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_dialog, null, false);
        TextView upTextView = view.findViewById(R.id.upTextView);
        TextView downTextView = view.findViewById(R.id.downTextView);
        TextView cancelTextView = view.findViewById(R.id.cancelTextView);

        if (showName) {
            upTextView.setText(R.string.name_order);
            downTextView.setText(R.string.time_order);
        } else {
            upTextView.setText(R.string.all_customers);
            downTextView.setText(R.string.active_customers);
        }

        upTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showName) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
        downTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showName) {
                    handler.sendEmptyMessage(4);
                } else
                    handler.sendEmptyMessage(6);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });

        dialogPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        dialogPopup.setFocusable(true);
        dialogPopup.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x0000);
        dialogPopup.setBackgroundDrawable(cd);
        dialogPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The null check covers popups that were never created.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.main_contacts);
    }

    @Override
    protected void setupTitleButtons(ImageView leftBtn, ImageView rightBtn) {
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.contacts_title_more);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPopup(orderPopup);
        dismissPopup(dialogPopup);
    }


}
