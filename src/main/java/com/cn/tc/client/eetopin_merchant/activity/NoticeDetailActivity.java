/*
 * Shows one notice's title, publish time and content, and lets the user delete it. The notice
 * arrives as a serialized Topic in the "object" extra, and its id drives a GET for the full
 * detail. The parsed reply replaces topic and is handed to the handler, which either binds the
 * views (what 0) or shows the server's error text (what 1). Deleting goes through the title bar's
 * right button and a two-item dialog. A successful delete removes the topic from the local
 * TopicDao, broadcasts the list position and finishes the screen.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends TitleBarActivity {
    TextView titleView;
    TextView contentView;
    TextView timeView;

    final int requestCode = 11;

    private String entId;
    private String userId;
    private int position;
    private String noticeId;
    /**
     * Starts as the copy passed in the intent and is replaced by the server's version when the
     * detail request succeeds; bindData and the local delete both read whichever is current.
     */
    Topic topic = null;

    /**
     * Built without a Looper, so it runs on the thread that creates the activity (the main
     * thread). Message 0 binds topic to the views; message 1 expects msg.obj to hold the text to
     * toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    bindData();
                    break;
                case 1:
                    Toast.makeText(NoticeDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_activity);

        // Views must be found before initData starts the request, because a reply ends in bindData
        // writing into them.
        initViews();
        initData();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.notice_detail_title);
        contentView = (TextView) findViewById(R.id.notice_detail_content);
        timeView = (TextView) findViewById(R.id.notice_detail_time);
    }

    private void initData() {
        topic = (Topic) getIntent().getSerializableExtra("object");
        // Defaults to -1 when the caller gave no position; the value is used only as the extra in
        // the delete broadcast.
        position = getIntent().getIntExtra("position", -1);
        userId = EETOPINApplication.sharedPrefs.getString("userId", "");
        entId = EETOPINApplication.sharedPrefs.getString("ent_id", "");

        // Concatenating with an empty string turns the id into the String form used in both the
        // detail URL and the delete parameters.
        noticeId = topic.getAnt_id() + "";
        requestDetail(noticeId);
    }

    private void bindData() {
        titleView.setText(topic.getTitle());
        timeView.setText("发布于" + TimeFormatter.formatChatTime(topic.getGmt_create()));
        contentView.setText(EmojiSpanUtils.buildSpannable(this, topic.getContent()));
    }

    public void requestDetail(String noticeId) {
        // ent_id is read from preferences again here rather than from the entId field, so this
        // call does not depend on initData having filled that field first.
        String noticeUrl = ApiParams.anUrl(AppConstants.apiBaseUrl + "notice/detail",
                EETOPINApplication.sharedPrefs.getString("ent_id", ""), noticeId);
        com.android.volley.toolbox.StringRequest jsonRequest = new com.android.volley.toolbox.StringRequest(noticeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                handleDetailResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NoticeDetailActivity.this, CommonUtils.getErrorMessage(volleyError), Toast.LENGTH_SHORT).show();
            }
        });

        EETOPINApplication.getInstance().getRequestQueue().add(jsonRequest);
    }

    // 处理请求结果
    private void handleDetailResponse(final String response) {
        // The response body is decrypted into JSON before the status and the business object are
        // read from it.
        JSONObject result = EncryptedJsonParser.parseEncryptedJson(response);
        Message msg = handler.obtainMessage();

        if (response != null) {
            JSONStatus jsonStatus = ResponseParser.parseStatus(result);
            // Status 0 means success. If building the Topic throws a JSONException, only a stack
            // trace is printed: topic keeps its earlier value and nothing is posted to the
            // handler.
            if (jsonStatus.getStatus_code() == 0) {
                try {
                    // Topic.NOTICE tells the Topic constructor which kind of record the business
                    // object holds.
                    topic = new Topic(ResponseParser.getBizObject(result), Topic.NOTICE);
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                msg.what = 1;
                msg.obj = jsonStatus.getError_msg();
                handler.sendMessage(msg);
            }
        }
    }

    private void deleteNotice(String noticeId) {
        // The POST body is built from the logged-in user, the enterprise and the notice being
        // deleted.
        HashMap<String, String> params = ApiParams.anParams(userId, entId, noticeId + "");
        StringPostRequest request = new StringPostRequest(AppConstants.apiBaseUrl + "shop/admin/delNotice", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(result);
                JSONStatus stats = ResponseParser.parseStatus(jsonObject);
                if (stats.getStatus_code() == 0) {
                    // Removes the local cached copy only after the server reports success, so a
                    // failed request leaves the cache unchanged.
                    TopicDao.getInstance(NoticeDetailActivity.this).delete(topic);
                    Toast.makeText(NoticeDetailActivity.this, getString(R.string.delete_notice_success), Toast.LENGTH_SHORT).show();
                    // The broadcast carries the position received at launch, which is -1 if the
                    // caller passed none.
                    Intent intent = new Intent("MERCHANT_DELETE_NOTICE_BROADCAST_ACTION");
                    intent.putExtra("position", position);
                    sendBroadcast(intent);
                    // The screen closes only on success; on a non-zero status the error is toasted
                    // and the user stays on the notice.
                    finish();
                } else {
                    Toast.makeText(NoticeDetailActivity.this, stats.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NoticeDetailActivity.this, CommonUtils.getErrorMessage(volleyError), Toast.LENGTH_SHORT).show();
            }
        });
        EETOPINApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected void onTitleRightClick() {
        showOperationDialog();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.detail);
    }

    @Override
    protected void setupTitleButtons(ImageView leftImageView, ImageView rightImageView) {
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(R.drawable.header_back);

        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.delete);
    }

    private void showOperationDialog() {
        // Item indexes map to the array order: 0 starts the delete request and 1 just closes the
        // dialog.
        new AlertDialog.Builder(NoticeDetailActivity.this).setItems(new String[]{getString(R.string.delete_notice),
                getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteNotice(noticeId);
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        }).show();
    }
}
