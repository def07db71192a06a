/*
 * Sets up shared process state when the app starts and hands it out afterwards. onCreate runs in a
 * fixed order: it publishes the instance and preferences, picks the server environment, loads
 * notification settings from a second preferences file, starts image loading, speech, analytics,
 * the IM clients and notifications, and registers an activity counter. The two Volley queues and
 * the upload list are created on first request and then reused. Public static fields such as
 * instance and sharedPrefs are filled in onCreate, so reading them earlier gives null or their
 * initial values.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ExpandData;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.entity.UploadBitmap;
import com.cn.tc.client.eetopin_merchant.network.MultipartHttpStack;
import com.cn.tc.client.eetopin_merchant.refresh.MellanixHeader;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.NotificationHelper;
import com.cn.tc.client.eetopin_merchant.utils.ProgressDialogManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.cn.tc.client.eetopin_merchant.voice.BaiduTTSUtils;
import com.mellanix.commonlibrary.base.BaseApplication;
import com.im.IService;
import com.im.ImInitializer;
import com.im.tim.TimManager;
import com.im.wildfire.ImClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide application object. It holds shared request queues, upload state and the peer of
 * the open chat, and sets up analytics, IM and push when the process starts.
 */
public class EETOPINApplication extends BaseApplication {
	public static EETOPINApplication instance;
	private RequestQueue requestQueue;
	private RequestQueue imageRequestQueue;
	private ArrayList<UploadBitmap> uploadBitmaps;
	private List<Activity> activities = new LinkedList<Activity>();
	private ArrayList<Activity> activityStack = new ArrayList<Activity>();
	private List<ExpandData> expandDatas = new ArrayList<ExpandData>();
	// XMPP screens: the merchant's group rooms, and the messages waiting for their upload (IMservice)
	private ArrayList<JYGroupInfo> myGroupList = new ArrayList<JYGroupInfo>();
	private LinkedList<ChatHistoryData> chatMessageList = new LinkedList<ChatHistoryData>();
	public static SharedPrefs sharedPrefs;
	public static int mode = 0;
	public static boolean notifyEnabled = true;
	public static int notifyMode = 0;
	public static int activeCount = 0;
	public static int screenWidth;
	public static boolean paySoundEnabled = true;
	public static String loadingText = "Loading";

	/**
	 * Peer of the chat that is currently open. It stays null until setCurrentChatPeer is called.
	 */
	private String currentChatPeer;

	boolean flag = false;
	public boolean enabled = true;
	
	// 静态的，给所有布局使用
	static {
		// Runs once when the class loads, before any refresh layout is inflated. Any layout that
		// sets no header or footer of its own gets these defaults.
		SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				return new MellanixHeader(context);
			}
		});

		SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				return new ClassicsFooter(context).setDrawableSize(20);
			}
		});
	}

	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Requests a collection after the base handler has run. The VM is free to ignore the
		// request.
		System.gc();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set first so that static helpers such as showToast work during the rest of
		// startup.
		instance = this;
		sharedPrefs = SharedPrefs.getInstance("sharedpref", this);
		// The server environment is chosen before any request queue or SDK is created.
		initHttpHost();
		// Notification and pay-voice settings, loaded at every start (not only behind the launcher)
		EETOPINApplication.paySoundEnabled = new SharedPrefs("sharedpref_others", this)
				.getBoolean("NOTIFY_PAYSOUND_ENABLE", true);
		EETOPINApplication.notifyEnabled = new SharedPrefs("sharedpref_others", this)
				.getBoolean("notify_enable", true);
		// Settings that were never saved fall back to defaults: pay sound on, notifications on,
		// notify mode 3.
		EETOPINApplication.notifyMode = new SharedPrefs("sharedpref_others", this)
				.getInt("notify_mode", 3);
		ImageLoaderHelper.getInstance().init(getApplicationContext());
		//初始化语音播报
		BaiduTTSUtils.getInstance(getApplicationContext());

		// Analytics logging is enabled in every environment except 0.
		UMConfigure.setLogEnabled(AppConstants.environment != 0);
		UMConfigure.init(getApplicationContext(), AppConstants.pushAppKey, "AndroidMarket", UMConfigure.DEVICE_TYPE_PHONE,"");
		MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);

		ImInitializer.init(this);
		// IM服务初始化
		TimManager.getInstance().init(getApplicationContext());
		ImClient.getInstance().init(this);
		NotificationHelper.getInstance(this);
		// activeCount: activities started and not stopped, so the IM service knows whether the app is in front
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) { activeCount++; }
			public void onActivityStopped(Activity activity) { activeCount--; }
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// The offline push listener is registered only in the main process. Other processes that
		// also run onCreate skip it.
		if(MsfSdkUtils.isMainProcess(this)) {
			AppLogger.logDebug("MyApplication","main process");
			TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
				@Override
				public void handleNotification(TIMOfflinePushNotification notification) {
					Log.d("MyApplication","recv offline push");
					// Each offline push starts IService through the application context.
					EETOPINApplication.this.getApplicationContext().startService(new Intent(EETOPINApplication.this.getApplicationContext(), IService.class));
				}
			});
		}
	}

	public static EETOPINApplication getInstance() {
		return instance;
	}

	private void initHttpHost() {
		SharedPrefs sharedPrefs = new SharedPrefs("sharedpref_others", this);
		int index = sharedPrefs.getInt("http_host",
				AppConstants.environment);
		// env always ends up equal to index. A saved value of 2 with environment 0 gives 2, and
		// with nothing saved the default makes it equal to environment.
		int env = AppConstants.environment != index ? index
				: AppConstants.environment;
		CommonUtils.switchEnvironment(env);
	}

	public List<ExpandData> getExpandDatas() {
		return expandDatas;
	}

	public void setExpandDatas(List<ExpandData> expandDatas) {
		this.expandDatas = expandDatas;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public RequestQueue getRequestQueue() {
		// Created on the first call and kept, so every caller after that shares one queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public RequestQueue getImageRequestQueue() {
		if (imageRequestQueue == null) {
			// A separate queue built on MultipartHttpStack rather than the default stack.
			imageRequestQueue = Volley.newRequestQueue(getApplicationContext(),
					new MultipartHttpStack());
		}
		return imageRequestQueue;
	}

	public ArrayList<UploadBitmap> getUploadBitmaps() {
		// If setUploadBitmaps(null) was called, the next call here creates a fresh empty list.
		if (uploadBitmaps == null) {
			uploadBitmaps = new ArrayList<UploadBitmap>();
		}
		return uploadBitmaps;
	}

	public void setUploadBitmaps(ArrayList<UploadBitmap> uploadBitmaps) {
		this.uploadBitmaps = uploadBitmaps;
	}

	public static void showToast(int text) {
		// Requires that onCreate has run, because instance is used both to resolve the string
		// resource and as the toast context.
		showToast(instance.getString(text));
	}

	public static void showToast(String text) {
		Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(Context context, boolean show) {
		ProgressDialogManager.getInstance().show(context, show);
	}

	public String getCurrentChatPeer() {
		return currentChatPeer;
	}

	public void setCurrentChatPeer(String currentChatPeer) {
		this.currentChatPeer = currentChatPeer;
	}

	public ArrayList<JYGroupInfo> getMyGroupList() {
		return myGroupList;
	}

	/** The room of a room JID ("g_id@conference..."), or null. */
	public JYGroupInfo getGroupByGid(String roomJid) {
		// Linear scan that compares each room's group id with XmppUtils.getUsername(roomJid). The
		// first match is returned, so a later duplicate is never reached.
		for (JYGroupInfo room : myGroupList) {
			if (XmppUtils.getUsername(roomJid).equals(room.getGroup_id())) {
				return room;
			}
		}
		return null;
	}

	public LinkedList<ChatHistoryData> getChatMessageList() {
		return chatMessageList;
	}

	public void setIsOffline(boolean offline) {
		flag = offline;
	}

	/**
	 * Returns the enabled field, not the flag that setIsOffline writes.
	 */
	public boolean getIsExit() {
		return enabled;
	}

	

}
