/*
 * Decides where the app goes at launch. onCreate first runs StringUtil.checkSignature, and if that
 * fails it blocks on a dialog that ends the process. Otherwise it loads the saved credentials and
 * asks for write-storage permission. Once that is granted, navigateOnStart opens the welcome page
 * or the login page, or runs a background login whose response saves the returned profile into
 * SharedPrefs and opens the main tab. A denial leads to an exit dialog, a re-request with code 99,
 * or the system settings page, and needPermissionRecheck makes onResume run the check again.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.wildfirechat.client.UUID;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.PersonalInfo;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.StringUtil;
import com.im.IService;
import com.im.wildfire.ImClient;
import com.im.tim.TimManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {
	/**
	 * Opened in initPreferences and reused by saveUserInfo, so initPreferences must run before any
	 * login response arrives.
	 */
	private SharedPrefs app;
	private String userName;
	private String password;

	/**
	 * Set only when the user is sent to the app's system settings page; onResume clears it and
	 * checks storage permission once more.
	 */
	private boolean needPermissionRecheck;

	/**
	 * Runs on the main looper. handleLoginResponse posts what == 0 here when the stored account is
	 * rejected, which logs out and closes this screen without opening the main tab; other codes do
	 * nothing.
	 */
	Handler exitHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				AppLogger.logDebug("1", "thread = "
						+ Thread.currentThread().getName());
				CommonUtils.logout(InitActivity.this);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 校验签名
		if (!StringUtil.checkSignature(this)) {
			// The dialog cannot be cancelled and its only button ends the process, and the early
			// return skips the layout, the preferences and the permission flow.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("请到官方途径下载APP");
			dialog.setCancelable(false);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});

			// Create and show the AlertDialog
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
			return;
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.init_activity);

		// Preferences are read before the permission check because every path that reaches login()
		// needs userName and password already loaded.
		initPreferences();
		requestStoragePermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从设置页面回来后，需要重新校验权限
		if (needPermissionRecheck) {
			// Cleared before requesting, so a later resume without another settings visit does not
			// request again.
			needPermissionRecheck = false;
			requestStoragePermission();
		}
	}

	private void requestStoragePermission() {
		// Three outcomes: granted continues startup, onRationale asks whether to quit, and
		// onDenied fires a system request with code 99 whose answer comes back through
		// onRequestPermissionsResult.
		PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
			@Override
			public void onGranted() {
				navigateOnStart();
			}

			@Override
			public void onRationale(String... permissions) {
				showExitDialog();
			}

			@Override
			public void onDenied(String... permissions) {
				PermissionUtils.requestPermission(InitActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 99);
			}
		});
	}

	// 初始化
	private void initPreferences() {
		app = SharedPrefs.getInstance("sharedpref", this);
		this.userName = app.getString("userName", "");
		this.password = app.getString("password", "");
		// Stores the screen width in a static field of EETOPINApplication for other screens to
		// read.
		EETOPINApplication.screenWidth = CommonUtils.getScreenWidth(this);
		// Blanks the stored "groupinfo" value on every launch.
		app.putString("groupinfo", "");
	}

	// 根据引导页标志和已保存的账号决定跳转页面
	private void navigateOnStart() {
		// WELCOME_FLAG defaults to true, so with no stored value the welcome page is shown. When
		// it is false, both saved userName and password must be non-empty for a silent login, and
		// this screen stays open until the login callback navigates; otherwise LoginActivity is
		// opened.
		if (new SharedPrefs("sharedpref_others", this).getBoolean(
				"WELCOME_FLAG", true)) { // 首次使用先进WelcomeActivity再进登录界面
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else {
			if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)){
				login();
				return;
			}
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	private void showExitDialog() {
		// Confirming finishes this screen, while cancelling requests the permission again with
		// code 99, so the user loops until they allow it or quit.
		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setMessage("不开启存储权限将会关闭APP,确定不开启吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PermissionUtils.requestPermission(InitActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 99);
					}
				})
				.setCancelable(false).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 99 is handled, the code used by both request sites in this class.
		if (requestCode == 99) {
			PermissionUtils.handlePermissionResult(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					navigateOnStart();
				}

				@Override
				public void onRationale(String... permissions) {
					showExitDialog();
				}

				@Override
				public void onDenied(String... permissions) {
					// On denial, offers the application-details settings page for this package;
					// setting needPermissionRecheck makes onResume call requestStoragePermission
					// when the user returns. Cancel only closes the dialog.
					String content = String.format(getResources().getString(R.string.permission_set), "存储");
					new androidx.appcompat.app.AlertDialog.Builder(InitActivity.this).setTitle("权限申请").setMessage(content)
							.setPositiveButton(R.string.goset, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
									needPermissionRecheck = true;
								}
							}).setNegativeButton(R.string.cancel, null).show();
				}
			});
		}
	}

	private void openMain() {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	private void login() {

		// The push channel id stored under BAIDU_CHANNEL_ID goes with the login, or an empty
		// string when none was saved.
		String pushToken = new SharedPrefs("sharedpref_others", this).getString("BAIDU_CHANNEL_ID",
						"");
		// 组装请求参数
		Map<String, String> paramsMap = ApiParams.loginParams(userName,password, pushToken);

		// The device UUID is added as clientId after ApiParams has built the base parameters.
		String cid = UUID.getDeviceUUID(this);
		AppLogger.logDebug("imshc","clientid:"+cid);
		paramsMap.put("clientId", cid);
		RequestUtils.post(AppConstants.apiBaseUrl+"shop/login/in", paramsMap, new StringCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				handleLoginResponse(responseInfo);
			}

			@Override
			public void onFailure(String msg) {
				// A network failure still opens the main tab, leaving whatever profile values were
				// saved earlier.
				openMain();
			}
		});
	}

	private void handleLoginResponse(String loginResult) {
		JSONObject resultObj = EncryptedJsonParser
				.parseEncryptedJson(loginResult);
		// A null parse result is handled like a network failure and goes to the main tab.
		if (resultObj == null) {
			openMain();
			return;
		}
		JSONStatus status = ResponseParser.parseStatus(resultObj);
		if (status.getStatus_code() != 0) {
			// 登录失败
			String errMsg = status.getError_msg();
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			AppLogger.logDebug("2", "thread2 = "
					+ Thread.currentThread().getName());
			// 若密码错误或者屏蔽，则退回到登录页面重新登录
			if (errMsg.contains("未查询到该客服") || errMsg.contains("停用")
					|| errMsg.contains("密码有误")) {
				// Only these three server messages (account not found, disabled, wrong password)
				// log out through exitHandler and skip openMain. Any other error is shown as a
				// toast, and the main tab still opens.
				Message msg = exitHandler.obtainMessage();
				msg.what = 0;
				msg.obj = errMsg;
				exitHandler.sendMessage(msg);
				return;
			}
		} else {
			// On status 0 the biz array is saved before openMain, so MainTabActivity starts with
			// the new values.
			JSONArray bizArray = ResponseParser.getBizArray(resultObj);
			// 登录成功
			saveUserInfo(bizArray);
		}
		openMain();
	}

	private void saveUserInfo(JSONArray bizArray) {
		if (bizArray != null) {
			try {
				// Only the first element is used. An empty array makes getJSONObject throw
				// JSONException, which is caught and printed, so nothing is saved.
				JSONObject bizObj = bizArray.getJSONObject(0);
				PersonalInfo personalInfo = new PersonalInfo(bizObj);
				app.putString("merchant_id", personalInfo.getMerchant_id());
				app.putString("ent_id", personalInfo.getEnt_id());
				app.putString("ent_name", personalInfo.getEnt_name());
				app.putString("USER_SIG", personalInfo.getUser_sig());
				app.putString("shot_name", personalInfo.getShort_name());
				app.putString("global_user_id", personalInfo.getGlobal_user_id());
				app.putString("global_ent_id", personalInfo.getGlobal_ent_id());
				app.putString("userId", personalInfo.getUser_id());
				app.putString("dept_id", personalInfo.getDept_id());
				app.putString("name", personalInfo.getUserName());
				app.putString("mobile_phone", personalInfo.getMobile_phone());
				app.putInt("is_lock", personalInfo.getIs_lock());
				app.putString("identity", personalInfo.getIdentity());
				app.putString("introduce", personalInfo.getIntroduce());
				app.putString("avatar_path", personalInfo.getAvtar_path());
				app.putString("user_type", personalInfo.getUser_type());
				app.putString("mer_no",personalInfo.getMer_no());

				// The previous IM mode is read before it is overwritten so that a change can be
				// detected. optInt gives 0 when im_is_open is missing, which counts as IM off.
				int historyIsOpenIM = app.getInt("isOpenIM", 0);
                int isOpenIM = bizObj.optInt("im_is_open");
				app.putInt("isOpenIM", isOpenIM);
                // When the mode changed from an earlier positive value, the old backend is shut
                // down: 1 logs out of TimManager and 2 disconnects ImClient. Example: stored 1 and
                // received 2 gives a TimManager logout, and because 2 > 0 the service is left
                // running.
                if (historyIsOpenIM>0 && isOpenIM != historyIsOpenIM) {
                    if (historyIsOpenIM==1) {
                        TimManager.getInstance().logout(null);
                    } else if (historyIsOpenIM==2) {
                        ImClient.getInstance().disconnect();
                    }
                }
                // Any value of 0 or below stops IService and shuts down both IM clients, even if
                // the branch above already closed one. Example: stored 2 and received 0
                // disconnects ImClient above, then both again here.
                if (isOpenIM <= 0) {//已关闭IM功能
                    stopService(new Intent(this, IService.class));
                    TimManager.getInstance().logout(null);
                    ImClient.getInstance().disconnect();
                }

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
