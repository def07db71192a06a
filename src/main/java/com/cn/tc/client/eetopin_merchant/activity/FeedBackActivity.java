/*
 * Lets the user type feedback and send it with the title bar's right button. initData reads the
 * user id, enterprise id, user name and device name once, and submitFeedback posts them together
 * with the trimmed text. The text watcher keeps input within a weight of 1000 by warning and then
 * trimming at the cursor. A response with status code 0 closes the screen, while any other code
 * shows the server's message.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.NetworkUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import java.util.HashMap;

/**
 * 用户反馈
 */
public class FeedBackActivity extends TitleBarActivity {
	private EditText contentEdit;
	private String content;// 反馈内容
	private String userId;// 用户id
	private String entId;// 企业id
	private String userName;// 用户名
	private String deviceInfo;// 设备信息
	private SharedPrefs prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_layout);
		// 初始化控件
		initViews();
		// 初始化数据
		initData();
	}

	private void initViews() {
		contentEdit = (EditText) this.findViewById(R.id.feedback_edittext_content);
		contentEdit.addTextChangedListener(textWatcher);
	}

	private void initData() {
		prefs = SharedPrefs.getInstance("sharedpref", this);
		userId = prefs.getString("userId", "");
		entId = prefs.getString("ent_id", "");
		// When no name is stored, the user name defaults to "-1" rather than an empty string.
		userName = prefs.getString("userName", "-1");
		deviceInfo = NetworkUtils.getDeviceName();
	}
	//最大输入长度
	private static int maxInputLength = 1000;
	private TextWatcher textWatcher = new TextWatcher() {
		
		private int selectionEnd;
		private int selectionStart;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Warns on every change that goes past the limit. The trimming itself happens in
			// afterTextChanged.
			if(CommonUtils.getTextWeight(s.toString()) > maxInputLength){
				Toast.makeText(FeedBackActivity.this, "最多允许输入"+maxInputLength+"字",1000).show();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();
			// The watcher is detached while text is deleted so these edits don't re-enter the
			// callbacks. It is attached again at the end.
			contentEdit.removeTextChangedListener(textWatcher );
			// Deletes the text just before the cursor one step at a time and moves the cursor back
			// with it. For example, pasting at the end up to a weight of 1003 deletes trailing
			// characters until the weight is at most 1000.
			while(CommonUtils.getTextWeight(s.toString()) > maxInputLength){
				s.delete(selectionStart-1, selectionEnd);
				selectionStart --;
				selectionEnd --;
			}
			// Puts the cursor where the trimmed text now ends.
			contentEdit.setSelection(selectionStart);
			contentEdit.addTextChangedListener(textWatcher);
		}
	};
	@Override
	protected String getTitleText() {
		return getString(R.string.setting_feedback);
	}
	
	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.selector_btn_title_done);
	}
	
	/**
	 * 提交反馈
	 */
	private void submitFeedback() {
		content = contentEdit.getText().toString().trim();
		// Text that was empty or only whitespace is sent as an empty string after trimming.
		HashMap<String, String> params = ApiParams.deviceParams(userId, entId,
				content, userName, deviceInfo);
		RequestUtils.post(AppConstants.apiBaseUrl + "feedback/add", params,
				new StringCallback() {

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							// The raw body goes through EncryptedJsonParser before its status is
							// read.
							JSONStatus status = ResponseParser
									.parseStatus(EncryptedJsonParser
											.parseEncryptedJson(result));
							int code = status.getStatus_code();
							// Only status 0 counts as success, and only then does the screen
							// close.
							if (code == 0) {
								Toast.makeText(
										FeedBackActivity.this,
										getString(R.string.setting_feedback_success),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(FeedBackActivity.this,
										status.getError_msg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A null response body is reported as a network error.
							Toast.makeText(FeedBackActivity.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(String e) {

					}
				});
	}

	@Override
	protected void onTitleLeftClick() {
		finish();
	}

	@Override
	protected void onTitleRightClick() {
		submitFeedback();
	}
}
