/*
 * Lets the signed-in user change the password through the title bar screen. The user id comes from
 * "global_user_id" in the "sharedpref" store. On submit it checks that the new and confirm entries
 * match and fit the pattern, then posts the old, new and confirm values to the UpdatePwd endpoint.
 * On status 0 it writes the new password under the "password" key that LoginActivity also writes,
 * and closes.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import java.util.Map;

import org.json.JSONObject;

public class ModifyPasswordActivity extends TitleBarActivity{
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;
	
	private SharedPrefs sharedPrefs;
	private String userId;
    /**
     * Allows 8 to 16 characters taken from digits, ASCII letters and !@#$%^&, and requires at
     * least two of these three kinds. "abcd1234" passes, "abcdefgh" fails (letters only), and
     * "a1!" fails on length.
     */
    String passwordPattern = "^((?=.*?\\d)(?=.*?[A-Za-z])|(?=.*?\\d)(?=.*?[!@#$%^&,])|(?=.*?[A-Za-z])(?=.*?[!@#$%^&,]))[\\dA-Za-z!@#$%^&,]{8,16}$";//匹配字母、数字及特殊字符中任意两种，8到16位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initViews();
		initData();
	}
	
	private void initViews() {
		oldPasswordInput = (EditText)findViewById(R.id.modify_edittext_oldpassword);
		newPasswordInput = (EditText)findViewById(R.id.modify_edittext_newpassword);
		confirmPasswordInput = (EditText)findViewById(R.id.modify_edittext_newpassword_again);
		submitButton = (Button)findViewById(R.id.modify_btn_submit);
		// The activity itself is the listener; onClick routes by view id.
		submitButton.setOnClickListener(this);
	}
	
	private void initData() {
		sharedPrefs = SharedPrefs.getInstance("sharedpref", this);
		// Is "" when no global user id has been stored.
		userId = sharedPrefs.getString("global_user_id", "");
	}
	
	@Override
	protected void onTitleLeftClick() {
		finish();
	}
	
	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
		
	}
	
	@Override
	protected void onTitleRightClick() {
		
	}
	
	@Override
	protected String getTitleText() {
		return "修改密码";
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click, before the id is checked.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.modify_btn_submit:
			submitPasswordChange();
			break;
		default:
			break;
		}
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(oldPasswordInput.getApplicationWindowToken() , 0);
		}
	}
	
	protected void handlePasswordChangeResponse(String response, String newPsw) {
		// A null response gives the generic error toast. Otherwise status 0 stores the new
		// password and finishes, and any other status shows the server's message.
		if(response != null) {
			JSONObject resultJson = EncryptedJsonParser.parseEncryptedJson(response);
			JSONStatus status = ResponseParser.parseStatus(resultJson);
			if(status.getStatus_code() == 0) {
				Toast.makeText(this, getString(R.string.setting_change_password_success), Toast.LENGTH_SHORT).show();
				sharedPrefs.putString("password", newPsw);
				finish();
				return;
			} else {
				Toast.makeText(this, status.getError_msg(), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Toast.makeText(this, getString(R.string.setting_change_password_error), Toast.LENGTH_SHORT).show();
	}
	
	private void submitPasswordChange() {
		// A null Editable becomes "". Unlike on the login screen, these values are not trimmed.
		String oldPassword = oldPasswordInput.getText()==null ? "":oldPasswordInput.getText().toString();
		final String newPasswod = newPasswordInput.getText()==null ? "":newPasswordInput.getText().toString();
		final String confirmPassword = confirmPasswordInput.getText()==null ? "":confirmPasswordInput.getText().toString();
		// The match check runs before the pattern check. The old password gets no local check and
		// goes to the server as typed.
		if (!newPasswod.equals(confirmPassword)) {
			Toast.makeText(this, getString(R.string.pwd_not_equal), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPasswod.matches(passwordPattern)) {
			Toast.makeText(this, getString(R.string.pwd_not_correct), Toast.LENGTH_SHORT).show();
			return;
		}
		String url = AppConstants.apiBaseUrl+"shop/User/UpdatePwd";
		Map<String, String> paramsMap = ApiParams.changePwdParams(userId, oldPassword, newPasswod, confirmPassword);
		RequestUtils.post(url, paramsMap, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				handlePasswordChangeResponse(result, newPasswod);
			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}
}
