/*
 * Mirrors the android.util.Log levels: each call joins the caller's tag and message as "tag - msg"
 * and logs it to Logcat under one fixed tag. When DBG is set, it also appends a timestamped line
 * plus any stack trace to a text file at the external storage root. The d methods do nothing at
 * all unless DBG is set, while the others always reach Logcat. The file stream is shared static
 * state, opened lazily by write through init and only when external storage reports a writable
 * state.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public final class LogUtils {

	/**
	 * Arguments are date, time, tag and message, giving lines such as [date
	 * time][EETopin_Merchant]Login - ok.
	 */
	private static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s]%s";

	private static final String LOG_FILE_NAME = "EETopin_Merchant.txt";

	public final static boolean DBG = AppConstants.isDebug;

	private static final String APP_TAG = "EETopin_Merchant";

	private static PrintStream logStream;

	private LogUtils() {
	}

	/**
	 * For example, formatMsg("Login", "ok") returns "Login - ok".
	 */
	private static String formatMsg(String tag, String msg) {
		return tag + " - " + msg;
	}

	public static void e(String tag, String msg) {
		Log.e(APP_TAG, formatMsg(tag, msg));
		// The file line carries APP_TAG, so the caller's tag survives only inside the message
		// text.
		write(APP_TAG, formatMsg(tag, msg), null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(APP_TAG, formatMsg(tag, msg), tr);
		write(APP_TAG, formatMsg(tag, msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(APP_TAG, formatMsg(tag, msg));
		write(APP_TAG, formatMsg(tag, msg), null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(APP_TAG, formatMsg(tag, msg), tr);
		write(APP_TAG, formatMsg(tag, msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(APP_TAG, formatMsg(tag, msg));
		write(APP_TAG, formatMsg(tag, msg), null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(APP_TAG, formatMsg(tag, msg), tr);
		write(APP_TAG, formatMsg(tag, msg), tr);
	}

	public static void d(String tag, String msg) {
		if (DBG) {
			Log.d(APP_TAG, formatMsg(tag, msg));
			write(APP_TAG, formatMsg(tag, msg), null);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DBG) {
			Log.d(APP_TAG, formatMsg(tag, msg), tr);
			write(APP_TAG, formatMsg(tag, msg), tr);

		}
	}

	public static void v(String tag, String msg) {
		Log.v(APP_TAG, formatMsg(tag, msg));
		write(APP_TAG, formatMsg(tag, msg), null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(APP_TAG, formatMsg(tag, msg), tr);
		write(APP_TAG, formatMsg(tag, msg), tr);
	}

	/**
	 * 写日志
	 * 
	 * @param tag
	 * @param msg
	 */
	private static synchronized void write(String tag, String msg, Throwable tr) {
		if (DBG) {
			try {
				// If storage is not ready, init leaves the stream null, and the open is retried on
				// every later write.
				if (logStream == null) {
					synchronized (LogUtils.class) {
						if (logStream == null)
							init();
					}
				}
				Date now = new Date();
				if (logStream != null) {
					logStream.printf(LOG_ENTRY_FORMAT, now, now, tag, msg);
					logStream.print("\n");
				}
				if (tr != null) {
					tr.printStackTrace(logStream);
					if (logStream != null)
						logStream.print("\n");
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * 初始化日志组件
	 */
	public static void init() {
		if (DBG) {
			try {
				File sdRoot = getSDRootFile();
				if (sdRoot != null) {
					File logFile = new File(sdRoot, LOG_FILE_NAME);
					// Opened in append mode with autoflush, so entries from earlier runs are kept
					// and each newline flushes.
					logStream = new PrintStream(new FileOutputStream(logFile,
							true), true);
				}
			} catch (Throwable t) {

			}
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
		// Any state other than these four, such as "mounted", counts as ready.
		return !(cardstatus.equals("removed")
				|| cardstatus.equals("unmountable")
				|| cardstatus.equals("unmounted") || cardstatus
					.equals("mounted_ro"));
	}

}
