/*
 * Shows one progress dialog per Activity class and counts nested show requests, so a screen
 * running several jobs keeps its dialog until the last one reports back. Each show raises the
 * count for the activity's simple class name and each hide lowers it. The dialog is cancelled and
 * forgotten only when a hide arrives with the count at one or unset. Every call first purges
 * entries whose owner activity is finishing or destroyed, ignores null and non-Activity contexts,
 * and swallows exceptions.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

public class ProgressDlgUtils {

	private  static ProgressDlgUtils mProgressDlgUtils;
	/**
	 * Keyed by simple class name, so two live instances of one Activity class share a single
	 * dialog and count.
	 */
	private  HashMap<String, ProgressDialog> cache = new HashMap<String, ProgressDialog>();
	private  HashMap<String, Integer> cache_times = new HashMap<String, Integer>();
	private String processing = "正在处理中...";
	
	public static ProgressDlgUtils getInstance() {		
		if(mProgressDlgUtils == null) {
			mProgressDlgUtils = new ProgressDlgUtils();
		}
		return mProgressDlgUtils;
	}
		
	public void showProgressDlg(Context con, boolean isshow) {
		showProgressDlg(con, isshow, false);
	}
	
	@SuppressLint("NewApi")
	public void showProgressDlg(Context con, boolean isshow, boolean disableOutsideTouch) {
		if(con != null && (con instanceof Activity)){
			try {
				doClearFinished();
				Activity activity = (Activity)con;
				// A dying activity turns a show into a hide, so no dialog is created for it and
				// its count still goes down.
				if(activity.isDestroyed() || activity.isFinishing()){
					LogUtils.d("", "shc progress finished =" + con.getClass().getSimpleName());
					isshow = false;
				}
				String key = con.getClass().getSimpleName();
				ProgressDialog progress = cache.get(key);
				// The dialog is created only on a show; a hide with no cached dialog just clears
				// the count entries.
				if(progress == null && isshow) {
					progress = new ProgressDialog(con);
					progress.setMessage(processing);
					if(disableOutsideTouch) {
						progress.setCanceledOnTouchOutside(false);
					}
					cache.put(key, progress);
				}
				
				if(isshow) {
					// Example: show, show, hide leaves the count at 1 with the dialog still up;
					// the next hide cancels it and removes both map entries.
					if(!progress.isShowing()){
						progress.show();	
						LogUtils.d("", "shc progress show");
					}
					Integer times = cache_times.get(key);
					if(times == null) {
						times =Integer.valueOf(0);
					}
					cache_times.put(key, times + 1);
				} else {
					Integer times = cache_times.get(key);
					if(times != null && times > 1) {
						cache_times.put(key, times - 1);
					} else {
						if(progress != null && progress.isShowing()){
							progress.cancel();
							LogUtils.d("", "shc progress hide");
						}
						cache.remove(key);
						cache_times.remove(key);
					}
				}
				
				LogUtils.d("", "shc progress " + key + "=" + String.valueOf(cache_times.get(key)));
			} catch (Exception e) {
			}	
		}
	}
	
	@SuppressLint("NewApi")
	private void doClearFinished(){
		// Removing through the iterator keeps the loop valid while entries are dropped.
		Iterator<String> keySetIterator = cache.keySet().iterator();
		while(keySetIterator.hasNext()){
			String key = keySetIterator.next();
			ProgressDialog progress = cache.get(key);
			// Entries with no owner activity are kept.
			Activity activity = progress.getOwnerActivity();
			if(activity != null && (activity.isDestroyed() || activity.isFinishing())){
				keySetIterator.remove();
				cache_times.remove(key);
			}
		}
	}
}
