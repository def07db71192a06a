/*
 * Writes log lines to Android logcat and, in non-debug builds, also appends them to a text file in
 * the app's internal files directory. Each of the three public log methods formats the caller's
 * tag and message as "tag - message", sends it to logcat under one fixed tag, and then passes it
 * to writeToFile. writeToFile opens the shared static PrintStream through openLogFile the first
 * time it is needed. While no application instance exists the stream stays null, lines go only to
 * logcat, and the next call tries to open the file again.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.os.Environment;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * 打印日志
 * */
public final class AppLogger {
	private AppLogger() {
	}
	
	/**
	 * Shared by every write. It is opened in append mode with autoflush, so each line reaches the
	 * file without an explicit flush.
	 */
	private static PrintStream logStream;

	public static final boolean DEBUG = AppConstants.isDebug;

	private static String formatMessage(String tag, String message) {
		return tag + " - " + message;
	}

	public static void logError(String tag, String message) {
		Log.e("EETopin_Merchant", formatMessage(tag, message));
		writeToFile("EETopin_Merchant", formatMessage(tag, message), null);
	}

	public static void logError(String tag, String message, Throwable throwable) {
		Log.e("EETopin_Merchant", formatMessage(tag, message), throwable);
		writeToFile("EETopin_Merchant", formatMessage(tag, message),
				throwable);
	}

	public static void logInfo(String tag, String message) {
		Log.i("EETopin_Merchant", formatMessage(tag, message));
		writeToFile("EETopin_Merchant", formatMessage(tag, message), null);
	}

	public static void logDebug(String tag, String message) {
		Log.d("EETopin_Merchant", formatMessage(tag, message));
		writeToFile("EETopin_Merchant", formatMessage(tag, message), null);
	}

	private synchronized static void writeToFile(String table, String message,
			Throwable throwable) {
		// Debug builds skip the file and rely on logcat alone; openLogFile checks the same flag.
		if (AppConstants.isDebug) {
			return;
		}
		try {
			if (logStream == null) {
				synchronized (AppLogger.class) {
					if (logStream == null)
						openLogFile();
				}
			}
			Date currentDate = new Date();
			if (logStream != null) {
				// Produces lines shaped like "[yyyy-MM-dd HH:mm:ss][EETopin_Merchant]tag -
				// message", with the date and the time both taken from currentDate.
				logStream.printf("[%tF %tT][%s]%s", currentDate, currentDate,
						table, message);
				logStream.print("\n");
			}
			// A stack trace is written after the message line, so an error entry can span several
			// lines of the file.
			if (throwable != null) {
				throwable.printStackTrace(logStream);
				if (logStream != null)
					logStream.print("\n");
			}
		} catch (Throwable e) {
		}
	}

	public static void openLogFile() {
		if (AppConstants.isDebug) {
			return;
		}
		try {
			File dir = getLogDir();
			if (dir != null) {
				File logFile = new File(dir, "EETopin_Merchant.txt");
				logStream = new PrintStream(
						new FileOutputStream(logFile, true), true);
			}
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

	public static File getLogDir() {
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
