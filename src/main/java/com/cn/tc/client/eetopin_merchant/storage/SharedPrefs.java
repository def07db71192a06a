/*
 * Wraps one SharedPreferences file opened in private mode on the application context. Each
 * getInstance call makes a new wrapper, and every write commits at once, blocking until it reaches
 * disk.
 */
package com.cn.tc.client.eetopin_merchant.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store over one SharedPreferences file. The default file "sharedpref" holds the
 * logged-in session.
 */
public class SharedPrefs {
	private final SharedPreferences prefs;

	public SharedPrefs(String name, Context context) {
		// Using the application context keeps the wrapper from holding on to an Activity.
		prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPrefs getInstance(Context context) {
		return getInstance("sharedpref", context);
	}

	public static SharedPrefs getInstance(String name, Context context) {
		return new SharedPrefs(name, context);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes synchronously and returns whether it succeeded; that result is not
		// passed on, and on the main thread each put waits for the disk.
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void clear() {
		// Removes every key in this file, including the logged-in session when this is the default
		// file.
		prefs.edit().clear().commit();
	}
}
