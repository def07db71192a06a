/*
 * Appends one JSON object per line to a log file in the app's internal files directory. Each
 * object records an HTTP call's type, URL, parameters and response, together with device, app and
 * user details. writeLog opens the shared stream on first use, reopens it when the file has gone,
 * and then adds the call fields to the object built by buildLogEntry. deleteLogFile removes the
 * file and drops the stream, so the next writeLog starts a fresh file. getLogFile names the same
 * file without opening it.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorLog {
	private ErrorLog() {
	}

	private static PrintStream logStream;
	private static File logFile;

	public synchronized static void writeLog(String type, String url,
			String params, String resp) {
		try {
			if (logStream == null) {
				synchronized (ErrorLog.class) {
					if (logStream == null)
						openLogFile();
				}
			}
			// If the file was deleted while the stream is still held, writes would go to the
			// unlinked file. Reopening here creates a new file under the same name.
			if (logFile != null && !logFile.exists()) {
				synchronized (ErrorLog.class) {
					openLogFile();
				}
			}
			
			JSONObject errLogObject = buildLogEntry();
			errLogObject.put("http_type", type);
			errLogObject.put("api_url", url);
			errLogObject.put("api_param", params);
			errLogObject.put("api_response", resp);
			if (logStream != null) {
				logStream.print(errLogObject.toString());
				logStream.print("\n");
			}
		} catch (Throwable e) {
		}
	}

	public static void openLogFile() {
		try {
			File dir = getFilesDir();
			if (dir != null) {
				logFile = new File(dir, "EETOPINMER_ERRLOG.txt");
				logStream = new PrintStream(
						new FileOutputStream(logFile, true), true);
			}
		} catch (Throwable e) {
		}
	}

	public static File getLogFile() {
		File dir = getFilesDir();
		if (dir != null) {
			return new File(dir, "EETOPINMER_ERRLOG.txt");
		}
		return null;
	}

	//组装外包一层
	private static JSONObject buildLogEntry() {
		// A JSONException partway through still returns the keys set before it, so writeLog goes
		// on to add the call fields. Other exceptions reach writeLog's catch, and that entry is
		// skipped.
		JSONObject errorLogObject = new JSONObject();
		try {
			String os_version = "android" + DeviceInfo.getReleaseVersion();
			errorLogObject.put("os", os_version);
			errorLogObject.put("app_name", "示例商户版");
			errorLogObject.put("app_version", getAppVersion());
			errorLogObject.put("device", DeviceInfo.getBrand() + " "+ DeviceInfo.getModel());
			errorLogObject.put("net_type",NetworkUtils.getNetworkType(EETOPINApplication.getInstance()));

			errorLogObject.put("user_account",EETOPINApplication.sharedPrefs.getString("userName", ""));

			Date currentDate = new Date();

			errorLogObject.put("api_time", String.format("%tF %tT", currentDate, currentDate));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorLogObject;
	}

	private static String getAppVersion() {
		// The build-time constant is the fallback used when the package lookup throws
		// NameNotFoundException.
		String version = AppConstants.appVersion;
		try {
			PackageInfo packageInfo = EETOPINApplication.getInstance().getPackageManager().getPackageInfo(EETOPINApplication.getInstance().getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void deleteLogFile() {
		try {
			File dir = getFilesDir();
			if (dir != null) {
				File file = new File(dir, "EETOPINMER_ERRLOG.txt");
				if (file.exists()) {
					file.delete();
				}
			}
			// The stream is only dropped here. writeLog then sees null and calls openLogFile,
			// which creates the file again in append mode.
			logStream = null;
		} catch (Throwable e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
			if (logStream != null) {
				logStream.close();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * The app's internal files directory, where the log is kept.
	 */
	public static File getFilesDir() {
		if (EETOPINApplication.getInstance() != null)
			return EETOPINApplication.getInstance().getFilesDir();
		return null;
	}

	private final static boolean isStorageAvailable() {

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_REMOVED)
				|| state.equals(Environment.MEDIA_UNMOUNTABLE)
				|| state.equals(Environment.MEDIA_UNMOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return false;
		}
		return true;
	}

}
