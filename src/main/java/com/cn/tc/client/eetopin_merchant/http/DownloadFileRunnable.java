/*
 * Runs Utils.downloadFile with the stored url and target path when executed, for example on a
 * worker thread, and logs only whether it succeeded.
 */
package com.cn.tc.client.eetopin_merchant.http;

import android.util.Log;

import com.cn.tc.client.eetopin_merchant.utils.Utils;

public class DownloadFileRunnable implements Runnable {
	public String url;
	public String filepath;
	public DownloadFileRunnable(String url , String filepath){
		this.filepath = filepath;
		this.url = url;
	}

	@Override
	public void run() {
		boolean result = Utils.downloadFile(url, filepath);
		Log.d("", "shc Download AMR file result=" + result);
	}

}
