/*
 * Hosts four fragment tabs and, on creation, registers itself in the application's activity list.
 * It then registers a broadcast receiver, reads the IM flag and the app version, and starts or
 * stops the IM service. It also requests a version check and schedules an error log upload for
 * when the main queue goes idle. The version reply is stored in the "sharedpref" store and can
 * launch UpdateDialogActivity with request code 99; a RESULT_OK from it closes every activity in
 * the list. A red dot on the message tab follows a stored flag and a broadcast, and two back
 * presses within 2 seconds exit the app.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.fragment.ChatListFragment;
import com.cn.tc.client.eetopin_merchant.fragment.ContactsFragment;
import com.cn.tc.client.eetopin_merchant.fragment.PersonCenterFragment;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragment;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ErrorLog;
import com.cn.tc.client.eetopin_merchant.utils.Params;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.im.IService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity {
	private FragmentTabHost tabHost;
	private String versionName;
	/**
	 * tabFragments, tabIcons and tabTitles are parallel arrays indexed by tab position. initTabs
	 * takes the count from tabFragments alone, so all three must keep the same length. Index 2 is
	 * the message tab whose red dot is toggled.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] tabFragments = { ContactsFragment.class, PublishFragment.class,
			ChatListFragment.class, PersonCenterFragment.class };
	private int[] tabIcons = {
			R.drawable.selector_btn_contacts,
			R.drawable.selector_btn_publish,
			R.drawable.selector_btn_jiwai,
			R.drawable.selector_btn_center };
	private String[] tabTitles = { "我的客户", "我的发布", "我的消息", "个人中心" };
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first back press always shows the exit hint.
	 */
	private long lastBackPressTime;
	/**
	 * Set only by the hide topic broadcast and never reset in this class.
	 */
	public boolean topicHidden;

	private View[] hotPointViews;
	private SharedPrefs prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab_activity);
		// initData must run before startOrStopIMService and checkVersion because it sets
		// AppConstants.imType, prefs and versionName. The receiver registered there runs on the
		// main thread, so it cannot use hotPointViews before onCreate has finished initTabs.
		EETOPINApplication.getInstance().getActivities().add(this);
		initData();
		initTabs();
		// 有IM服务连接需要，启动IM service
		startOrStopIMService();
		// 版本更新
		checkVersion();
		// 错误日志上传
		scheduleErrorLogUpload();
	}

	private void startOrStopIMService() {
		// A value of 0 or below, which is the default when nothing was stored, stops the service.
		if(AppConstants.imType > 0) {
			startService(new Intent(this, IService.class));
		} else {
			stopService(new Intent( this, IService.class ));
		}
	}

	private void scheduleErrorLogUpload() {
		// The handler returns false, so it runs once, at the first idle moment after onCreate.
		// Times are in seconds. With no stored time it only stores now. Later it uploads once more
		// than 604800 s (7 days) have passed: stored 1000 and now 605801 give 604801 > 604800. The
		// time moves forward only after a successful upload, so failures are retried on later
		// launches.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				long now = System.currentTimeMillis()/1000;
				long lastUploadTime = SharedPrefs.getInstance(MainTabActivity.this).getLong(
						"ERRLOG_UPLOAD_TIME", 0);
				if(lastUploadTime <= 0) {
					SharedPrefs.getInstance(MainTabActivity.this).putLong(
							"ERRLOG_UPLOAD_TIME", now);
				} else if(now - lastUploadTime > 60*60*24*7) {
					uploadErrorLog();
				}
				return false;
			}
		});
	}

	private void checkVersion() {
		// versionName is null if the package lookup failed. A failed request is ignored silently.
		RequestUtils.get(ApiParams.versionUrl(AppConstants.apiBaseUrl + "shop/index/versionCheck", "android",
				versionName), new StringCallback() {
			@Override
			public void onSuccess(String response) {
				handleVersionResponse(response);
			}

			@Override
			public void onFailure(String errMsg) {
			}
		});
	}

	protected void handleVersionResponse(String response) {
		JSONObject resultJson = EncryptedJsonParser.parseEncryptedJson(response);
		// Nothing is stored unless the reply parses, has a biz object and has status 0.
		if (resultJson == null) {
			return;
		}
		JSONStatus status = ResponseParser.parseStatus(resultJson);
		JSONObject bizObject = ResponseParser.getBizObject(resultJson);
		if (null == bizObject) {
			return;
		}
		if (status.getStatus_code() == 0) {
			// The short keys s, dc, v, d and size are stored as strategy, desc, version, url and
			// size. Literal backslash-n pairs in dc are turned into real line breaks.
			prefs.putInt("strategy", bizObject.optInt("s"));
			String desc = bizObject.optString("dc");
			prefs.putString("desc", desc.replace("\\n", "\n"));
			prefs.putString("version", bizObject.optString("v"));
			prefs.putBoolean(Params.HAS_NEW_VERSION, CommonUtils.isVersionNewer(bizObject.optString("v"), versionName));
			prefs.putString("url", bizObject.optString("d"));
			String fileSize = bizObject.optString("size");
			prefs.putString("size", fileSize);
			// The dialog check reads back the "version" value that was just stored.
			showUpdateDialogIfNeeded();
		}
	}

	private void uploadErrorLog() {
		File file = ErrorLog.getLogFile();
		// With no log file nothing is sent and the timestamp is not advanced.
		if(file == null || !file.exists()) {
			return;
		}
		String url = AppConstants.apiBaseUrl+"Public/UploadErrorLog";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", AppConstants.appVersion);
		HashMap<String, File> fileParams = new HashMap<String, File>();
		fileParams.put("file", file);
		RequestUtils.postFile(url, params, fileParams, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				handleErrorLogResponse(response);
			}

			@Override
			public void onFailure(String errMsg) {
			}
		});
	}

	private void handleErrorLogResponse(String response) {
		JSONObject resultJson = EncryptedJsonParser.parseEncryptedJson(response);
		if (resultJson == null) {
			return;
		}
		JSONStatus status = ResponseParser.parseStatus(resultJson);
		// Only a successful reply restarts the 7-day window and deletes the local log.
		if (status.getStatus_code() == 0) {
			SharedPrefs.getInstance(this).putLong(
					"ERRLOG_UPLOAD_TIME", System.currentTimeMillis()/1000);
			ErrorLog.deleteLogFile();
		}
	}

	/**
	 * The red point action shows or hides the dot on the message tab from the
	 * INTENT_SHOW_RED_POINT extra, which defaults to hidden. The hide topic action only sets
	 * topicHidden.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"MERCHANT_ACTION_MSG_SHOW_RAD_POINT")) {
				boolean showingRedPoint = intent.getBooleanExtra(
						"INTENT_SHOW_RED_POINT", false);
				hotPointViews[2].setVisibility(showingRedPoint ? View.VISIBLE
						: View.GONE);
			} else if (intent != null
					&& intent.getAction().equals(
							"MERCHANT_HIDE_TOPIC_BROADCAST_ACTION")) {
				topicHidden = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initData.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A press more than 2000 ms after the last one shows the hint and records the time; a
		// press within 2000 ms exits. The back ACTION_DOWN is never passed to super, so this
		// activity is not finished by the usual back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastBackPressTime > 2000) {
				Toast.makeText(MainTabActivity.this, "再按一次返回键,退出应用", Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			} else {
				exitApp();
			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void exitApp() {
		// Finishes every activity in the application list, this one included, since onCreate added
		// it.
		CommonUtils.clearCaches();
		List<Activity> activities = EETOPINApplication.getInstance().getActivities();
		for(Activity activity : activities){
			activity.finish();
		}
	}

	private void initData() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MERCHANT_ACTION_MSG_SHOW_RAD_POINT");
		intentFilter.addAction("MERCHANT_HIDE_TOPIC_BROADCAST_ACTION");
		registerReceiver(receiver, intentFilter, "com.cn.tc.client.eetopin.mypermission", null);
		prefs = SharedPrefs.getInstance("sharedpref", this);
		// Takes the IM flag that LoginActivity saved as "isOpenIM", with a default of 0.
		AppConstants.imType = prefs.getInt("isOpenIM", 0);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initTabs() {
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = tabFragments.length;
		// Holds one red dot view per tab, in tab order.
		hotPointViews = new View[count];
		for (int i = 0; i < count; i++) {
			View tabView = createTabView(i);
			hotPointViews[i] = tabView.findViewById(R.id.tab_iv_hotpoint);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i])
					.setIndicator(tabView);
			tabHost.addTab(tabSpec, tabFragments[i], null);
		}
		// The first dot state comes from JY_HAS_NEW_MSG; after that, broadcasts update it.
		updateMessageRedPoint();
	}

	private void updateMessageRedPoint() {
		boolean isShowRedPoint = SharedPrefs.getInstance(this).getBoolean(
				"JY_HAS_NEW_MSG", false);
		hotPointViews[2].setVisibility(isShowRedPoint ? View.VISIBLE : View.GONE);
	}

	private View createTabView(int index) {
		View tabView = inflater.inflate(R.layout.tab_item_view, null);
		TextView tabTextView = (TextView) tabView.findViewById(R.id.textview);
		tabTextView.setText(tabTitles[index]);
		// Leaves 10 px of top padding between the icon and the tab edge.
		tabTextView.setPadding(0, 10, 0, 0);
		setTabIcon(tabTextView, tabIcons[index]);
		return tabView;
	}

	private void setTabIcon(TextView tabTextView, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// The icon is drawn as a square two thirds of its minimum width on both sides, for example
		// 90 gives 60×60.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() * 2 / 3,
				drawable.getMinimumWidth() * 2 / 3);
		tabTextView.setCompoundDrawables(null, drawable, null, null);
	}

	private void showUpdateDialogIfNeeded() {
		// Because "version" defaults to versionName, a missing stored version counts as not newer
		// and no dialog opens.
		if (!CommonUtils.isVersionNewer(prefs.getString("version", versionName),
				versionName))
			return;
		Intent intent = new Intent(this, UpdateDialogActivity.class);
		intent.putExtra("from_start", true);
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the update dialog (code 99) exits the app; any other result leaves
		// it running.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			exitApp();
		}
	}

}
