package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Prepares pinyin4j before the first name is spelled (CustomerInfo and ComStaff fill their
 * shortpinyin sort/search column through PinyinUtils). The first lookup makes pinyin4j read and
 * parse its character tables (pinyindb/*.txt, several hundred KB); that is done once here, so the
 * later per-name calls are table reads. Callers run it before each conversion; after the first
 * call it returns at once.
 */
public class PinyinInitializer {

	/**
	 * volatile, so the unlocked first check sees a true written by another thread.
	 */
	private static volatile boolean ready = false;

	public static void init(Context context) {
		if (ready) {
			return;
		}
		synchronized (PinyinInitializer.class) {
			if (ready) {
				return;
			}
			// One lookup of a single character is enough to load all the tables.
			String[] readings = PinyinHelper.toHanyuPinyinStringArray('\u4e2d');
			// ready stays false on failure, so the next call tries the load again.
			if (readings == null || readings.length == 0) {
				AppLogger.logError("PinyinInitializer", "pinyin tables not found");
				return;
			}
			ready = true;
		}
	}
}
