/*
 * Collects a login name and password, checks them locally, then posts them with the stored push
 * channel id and the device UUID to the shop login endpoint. On status code 0 it saves the
 * returned profile and the credentials into the "sharedpref" store and opens MainTabActivity. A
 * progress dialog with id REQUEST_EXIT is shown for the whole request and removed in both
 * callbacks. Server errors and unparsable replies reach the user as toasts through messageHandler.
 * One fixed name and password pair opens an environment chooser instead of logging in, and an
 * IS_CONFLICT extra makes the screen first show a timed warning dialog.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.wildfirechat.client.UUID;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.PersonalInfo;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;
import com.cn.tc.client.eetopin_merchant.voice.BaiduTTSUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText loginNameInput, passwordInput;
	private Button loginButton;
	private LinearLayout loginLayout;
	// 百度渠道id
	private String baiduChannelId;
	/**
	 * Messages with what 0 carry a String in obj that is shown as a short toast; any other what is
	 * ignored. Built with no Looper argument inside onCreate, it is bound to the main thread, so
	 * the toasts queued from handleLoginResponse are shown there.
	 */
	Handler messageHandler;
	private SharedPrefs sharedPrefs;
	/**
	 * The value 0 serves both as the progress dialog id for showDialog, removeDialog and
	 * onCreateDialog and as a request code in onActivityResult.
	 */
	private final int REQUEST_EXIT = 0;
	private final int REQUEST_RELOGIN = 1;
	private final int REQUEST_RETRY = 2;
	/**
	 * Loaded from the "sharedpref_others" store, then replaced with the trimmed input just before
	 * login() runs; openMainTab passes it to the analytics sign-in.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and the layout resizes, rather than pans, when the keyboard
		// appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.login_activity);
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					Toast.makeText(LoginActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
			};
		};
		initPreferences();
		initViews();
		showConflictDialog();
	}
	
	private void initPreferences() {
		// Resets WELCOME_FLAG to false each time this screen is created.
		new SharedPrefs("sharedpref_others", this).putBoolean("WELCOME_FLAG",
				false);
		baiduChannelId = new SharedPrefs("sharedpref_others", this).getString("BAIDU_CHANNEL_ID", "");
		// This is the "sharedpref" store that handleLoginResponse, saveUserInfo and
		// clearSavedLogin write to, kept apart from "sharedpref_others".
		sharedPrefs = SharedPrefs.getInstance("sharedpref", this);
		userName = new SharedPrefs("sharedpref_others", this).getString("userName", "");
	}

	private void initViews() {
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		// Tapping the background closes the keyboard for both input fields.
		loginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginNameInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			}
		});
		loginNameInput = (EditText) findViewById(R.id.loginname);
		passwordInput = (EditText) findViewById(R.id.loginpassword);
		loginButton = (Button) findViewById(R.id.login_bt);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				// Both fields are trimmed before the empty check, so input made only of spaces
				// counts as empty, and either empty field gives the same message.
				if (TextUtils.isEmpty(loginNameInput.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, getString(R.string.input_acc_psw_not_null), Toast.LENGTH_SHORT).show();
					
				}else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, getString(R.string.input_acc_psw_not_null), Toast.LENGTH_SHORT).show();
				} else {
					// The trimmed password must be 6 to 16 characters long: "abc12" (5) is
					// rejected and "abc123" (6) goes on. The check runs before the environment
					// pair test, and "111111" (6 characters) passes it.
					if (passwordInput.getText().toString().trim().length() < 6 || passwordInput.getText().toString().trim().length() > 16) {
						Toast.makeText(LoginActivity.this, getString(R.string.pwd_warning), Toast.LENGTH_SHORT).show();
						return;
					}
					// These comparisons are not trimmed, so only exactly "1" and "111111" open the
					// chooser. The tapped index, 0 to 3, is passed to
					// CommonUtils.switchEnvironment and saved as "http_host" in
					// "sharedpref_others", and then both fields are cleared.
					if (loginNameInput.getText().toString().equals("1")
							&& passwordInput.getText().toString().equals("111111")) { // 数据环境切换
						final CharSequence[] items = { "正式环境", "测试环境", "模测环境", "开发环境" };
						Builder build = new AlertDialog.Builder(
								LoginActivity.this).setTitle("更改环境").setItems(
								items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										CommonUtils.switchEnvironment(which);
										new SharedPrefs("sharedpref_others",
												LoginActivity.this).putInt(
												"http_host", which);
										passwordInput.setText("");
										loginNameInput.setText("");
									}
								});
						build.create().show();
					} else {
						userName = loginNameInput.getText().toString().trim();
						login();
					}
				}
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(loginButton.getApplicationWindowToken() , 0);
		}
	}
	
	private void showConflictDialog() {
		// Stays false when there is no intent or the extra is missing, and in that case no dialog
		// is shown.
		boolean isConflict = false;
		Intent intent = getIntent();
		if (null != intent) {
			isConflict = intent.getBooleanExtra("IS_CONFLICT", false);
		}
		if (!isConflict) {
			return;
		}
		
		// The current time, for example "14:05", is put into the conflict message format string.
		String time = TimeFormatter.formatTime(System.currentTimeMillis(), "HH:mm");
		String title = String.format(getString(R.string.chat_error_login_conflict), time);
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.worning));
		builder.setMessage(title);
		// The dialog is not cancelable, so only the confirm button closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void login() {
		// onCreateDialog builds the ProgressDialog for this id. The callbacks use removeDialog,
		// which drops the dialog so a new one is built on the next attempt.
		showDialog(REQUEST_EXIT);
		String url = AppConstants.apiBaseUrl + "shop/login/in";
		// The trimmed inputs are sent. baiduChannelId is "" if no channel id was ever stored.
		Map<String, String> paramsMap = ApiParams.loginParams(loginNameInput
				.getText().toString().trim(), passwordInput.getText()
				.toString().trim(), baiduChannelId);
		String clientId = UUID.getDeviceUUID(this);
		AppLogger.logDebug("imshc", "clientid:" + clientId);
		paramsMap.put("clientId", clientId);
		RequestUtils.post(this, url, paramsMap, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				removeDialog(REQUEST_EXIT);
				handleLoginResponse(result);
			}

			@Override
			public void onFailure(String msg) {
				removeDialog(REQUEST_EXIT);
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void handleLoginResponse(String result) {
		// A null parse result is reported as a network error toast, and nothing is saved.
		JSONObject resultJson = EncryptedJsonParser.parseEncryptedJson(result);
		if (resultJson == null) {
			Message msg = messageHandler.obtainMessage();
			msg.what = 0;
			msg.obj = "网络错误！";
			messageHandler.sendMessage(msg);
			return;
		}
		JSONStatus status = ResponseParser.parseStatus(resultJson);
		JSONArray bizArray = ResponseParser.getBizArray(resultJson);
		// Status code 0 means success; any other code shows the server's error_msg, and the user
		// stays on this screen.
		if (status.getStatus_code() == 0) {
			// The profile is saved before MainTabActivity starts, because MainTabActivity.initData
			// reads "isOpenIM" from this store to decide whether to run the IM service.
			saveUserInfo(bizArray);
			sharedPrefs.putString("userName", loginNameInput.getText()
					.toString().trim());
			sharedPrefs.putString("password", passwordInput.getText()
					.toString().trim());
			openMainTab();
		} else {
			Message msg = messageHandler.obtainMessage();
			msg.what = 0;
			msg.obj = status.getError_msg();
			messageHandler.sendMessage(msg);
		}
	}

	private void saveUserInfo(JSONArray bizArray) {
		// With a null array nothing is stored, yet handleLoginResponse still saves the credentials
		// and opens the main tab. Only the first element is used. If the array is empty or that
		// element is not an object, getJSONObject throws, the exception is caught, and no profile
		// field is written.
		if (bizArray != null) {
			try {
				JSONObject resJson = bizArray.getJSONObject(0);
				PersonalInfo meInfo = new PersonalInfo(resJson);
				sharedPrefs.putString("merchant_id", meInfo.getMerchant_id());
				sharedPrefs.putString("ent_id", meInfo.getEnt_id());
				sharedPrefs.putString("ent_name", meInfo.getEnt_name());
				sharedPrefs.putString("USER_SIG", meInfo.getUser_sig());
				sharedPrefs.putString("shot_name", meInfo.getShort_name());
				sharedPrefs.putString("global_user_id",
						meInfo.getGlobal_user_id());
				sharedPrefs.putString("global_ent_id", meInfo.getGlobal_ent_id());
				sharedPrefs.putString("userId", meInfo.getUser_id());
				sharedPrefs.putString("dept_id", meInfo.getDept_id());
				sharedPrefs.putString("name", meInfo.getUserName());
				sharedPrefs.putString("mobile_phone", meInfo.getMobile_phone());
				sharedPrefs.putInt("is_lock", meInfo.getIs_lock());
				sharedPrefs.putString("identity", meInfo.getIdentity());
				sharedPrefs.putString("introduce", meInfo.getIntroduce());
				sharedPrefs.putString("avatar_path", meInfo.getAvtar_path());
				sharedPrefs.putString("user_type", meInfo.getUser_type());
				sharedPrefs.putString("mer_no", meInfo.getMer_no());
				sharedPrefs.putInt("is_brand", meInfo.getIs_brand());
				//is_open_im
				sharedPrefs.putInt("isOpenIM", resJson.optInt("im_is_open"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void openMainTab() {
		//进入主界面友盟统计
		MobclickAgent.onProfileSignIn(userName);	
		startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
		// Initialized with the application context because this activity finishes on the next
		// line. finish() takes the login screen off the back stack.
		BaiduTTSUtils.getInstance(getApplicationContext()).init();
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On REQUEST_EXIT the activity finishes for any result except cancel. On REQUEST_RELOGIN
		// and REQUEST_RETRY a cancel clears the saved login. Otherwise RELOGIN does nothing and
		// RETRY opens the main tab.
		switch (requestCode) {
		case REQUEST_EXIT:
			if (resultCode != RESULT_CANCELED) {
				finish();
			}
			break;
		case REQUEST_RELOGIN:
			if (resultCode == RESULT_CANCELED) {
				clearSavedLogin();
				return;
			}
			break;
		case REQUEST_RETRY:
			if (resultCode == RESULT_CANCELED) {
				clearSavedLogin();
				return;
			}
			openMainTab();
			break;
		default:
			break;
		}
	}

	/**
	 * Blanks these three "sharedpref" keys by writing "" rather than removing them; the profile
	 * fields stay as they are.
	 */
	private void clearSavedLogin() {
		sharedPrefs.putString("userName", "");
		sharedPrefs.putString("password", "");
		sharedPrefs.putString("global_user_id", "");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only REQUEST_EXIT gets a progress dialog with the login text; every other id falls
		// through to the superclass.
		switch (id) {
		case REQUEST_EXIT:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.login));
			return pd;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
}
