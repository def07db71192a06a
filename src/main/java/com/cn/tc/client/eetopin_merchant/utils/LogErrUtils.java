/*
 * Appends one JSON object per line to an error log file in the app's internal files directory.
 * Each object pairs an HTTP call's type, URL, parameters and response with the OS version, app
 * name and version, device, network type, stored user account and a timestamp. write opens the
 * shared static stream through init on first use, and again if the file has disappeared. clean
 * deletes the file and clears the stream, so the next write starts a new file. getErrlogFile
 * returns the same path without opening anything, while write, init and clean swallow every
 * Throwable so a logging failure never reaches their caller.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogErrUtils {

	private static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s]%s";

	/**
	 * getErrlogFile, init and clean all resolve this same name inside getLogDir, so they always
	 * point at one file.
	 */
	private static final String LOG_FILE_NAME = "EETOPINMER_ERRLOG.txt";

	private static final String APP_TAG = "EETOPINMER_err";

	private static File logFile;

	/**
	 * Shared by every call; null until init succeeds and null again after clean.
	 */
	private static PrintStream logStream;

	private LogErrUtils() {
	}

	/**
	 * 写日志
	 */
	public static synchronized void write(String http_type, String api_url, String api_param,
			String api_response) {
		try {
			if (logStream == null) {
				synchronized (LogErrUtils.class) {
					if (logStream == null)
						init();
				}
			}

			// Covers a file removed while the stream is still held, since without reopening,
			// entries would go to the unlinked file; logFile is null if init never succeeded,
			// which skips this step.
			if (logFile != null && !logFile.exists()) {
				synchronized (LogErrUtils.class) {
					init();
				}
			}

			JSONObject jsonObj = writeBaseInfo();
			jsonObj.put("http_type", http_type);
			jsonObj.put("api_url", api_url);
			jsonObj.put("api_param", api_param);
			jsonObj.put("api_response", api_response);
			
			if (logStream != null) {
				// Each entry is followed by a newline, which makes the file newline-delimited
				// JSON, and the autoflush stream flushes on that newline.
				logStream.print(jsonObj.toString());
				logStream.print("\n");
			}
				
		} catch (Throwable t) {
		}
	}

	/**
	 * 初始化日志组件
	 */
	public static void init() {
		try {
			File logDir = getLogDir();
			if (logDir != null) {
				logFile = new File(logDir, LOG_FILE_NAME);
				// Append mode keeps earlier entries across process restarts.
				logStream = new PrintStream(new FileOutputStream(logFile, true),
						true);
			}
		} catch (Throwable t) {

		}
	}

	public static File getErrlogFile() {
		File logDir = getLogDir();
		if (logDir != null) {
			File logFile = new File(logDir, LOG_FILE_NAME);
			return logFile;
		}
		return null;
	}

	private static File getLogDir() {
		return EETOPINApplication.getInstance().getFilesDir();
	}
	
	/**
	 * A JSONException skips the fields after the failing put, but the partial object is still
	 * returned.
	 */
	private static JSONObject writeBaseInfo() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("os", "android" + SystemUtil.getSystemVersion());
			jsonObj.put("app_name", "茄子生活商户版");
			jsonObj.put("app_version", getVersionName());
			jsonObj.put("device", SystemUtil.getDeviceBrand() + " "
					+ SystemUtil.getSystemModel());
			jsonObj.put("net_type",
					PhoneInfo.GetNetworkType3(EETOPINApplication.getInstance()));
			jsonObj.put(
					"user_account",
					EETOPINApplication.mSharedPref.getString(
							Params.USER_ACCOUNT, ""));
			Date now = new Date();
			// Each %t conversion consumes one argument, so the same Date is passed twice, once for
			// the date part and once for the time part.
			jsonObj.put("api_time", String.format("%tF %tT", now, now));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}
	
	private static String getVersionName() {
		// Falls back to AppConstants.appVersion when the package lookup throws
		// NameNotFoundException.
		String version_name = AppConstants.appVersion;
		try {
			version_name = EETOPINApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							EETOPINApplication.getInstance().getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version_name;
	}
	
	/**
	 * 删除日志文件
	 */
	public static void clean() {
		try {
			File logDir = getLogDir();
			if (logDir != null) {
				File logFile = new File(logDir, LOG_FILE_NAME);
				if (logFile.exists())
					logFile.delete();
			}

			// Clearing the stream makes the next write call init, which creates the file anew.
			logStream = null;

		} catch (Throwable t) {

		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
			if (logStream != null)
				logStream.close();
		} catch (Throwable t) {

		}
	}

	/**
	 * 获得SD卡的根目录
	 * 
	 * @return
	 */
	public static File getSDRootFile() {
		if (isSdCardReady()) {
			File sdRoot = Environment.getExternalStorageDirectory();
			return sdRoot;
		}
		return null;
	}

	private static final boolean isSdCardReady() {
		String cardstatus = Environment.getExternalStorageState();
		return !(cardstatus.equals("removed")
				|| cardstatus.equals("unmountable")
				|| cardstatus.equals("unmounted") || cardstatus
					.equals("mounted_ro"));
	}

}
