package com.cn.tc.client.eetopin_merchant.utils;

import android.os.Environment;

/**
 * App-wide settings. The server addresses are set by CommonUtils.switchEnvironment.
 */
public class AppConstants {
	/** API base URL of the current environment. */
	public static String apiBaseUrl = "";
	/** 0 production, 1 test, 2 dev, 3 IP, 4 staging. */
	public static int environment = 0;
	public static boolean isDebug = false;
	/** App version: the "version" parameter and URL suffix. */
	public static String appVersion = "1.0";
	/** Stored login field im_is_open: 1 TIM, another positive value Wildfire, 0 or less no IM. */
	public static int imType = 0;

	public static String fileServerPicUrl;
	/** Topic page URL prefix. */
	public static String topicPageUrl;
	/** Inner topic page URL prefix. */
	public static String topicInnerPageUrl;
	/** TIM sdkAppId. */
	public static int timSdkAppId = 0;
	/** TIM account type. */
	public static String timAccountType;
	/** Shop QR URL prefix. */
	public static String shopQrUrlPrefix;
	/** Download page of the app. */
	public static String appDownloadUrl;

	public static String pushAppKey = "UMENG_APP_KEY";
	/** Wildfire IM host and port. */
	public static String serverHost = "127.0.0.1";
	public static int serverPort = 80;
	/** XMPP server host of the older chat screens (port 52222 in XmppManager); set by the setting eetopin.xmpp. */
	public static String XMPP_SERVER = "";

	/**
	 * Each folder below is built from rootDir once, when the class loads, so changing rootDir
	 * afterwards does not move them.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eetopin_merchant/";
	public static String tempDir = rootDir + "temp/";
	public static String voiceDir = rootDir + "voice/";
	public static String saveDir = rootDir + "save/";
	public static String uploadingImgDir = rootDir + "uploading/";
	public static String commentImgDir = rootDir + "comment/";
	public static String ttsDir = rootDir + "tts/";

	/**
	 * Nine is the default upper bound for a multi-select; change it here rather than at each use.
	 */
	public static int maxSelectCount = 9;
}
