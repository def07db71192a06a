/*
 * Runs on the IntentService worker thread. It downloads only when no positive size was given or
 * the file on disk has another length, then starts the installer through a FileProvider content
 * URI. A failed download deletes the partial file and shows a toast instead of installing.
 */
package com.cn.tc.client.eetopin_merchant.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk (extras url, path, name; size in bytes when known) to path + name and
 * then opens the package installer on it.
 */
public class DLService extends IntentService {

	public DLService() {
		super("DLService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		File file = new File(intent.getStringExtra("path"), intent.getStringExtra("name"));
		long size = -1;
		try {
			// A missing or non-numeric size leaves -1, so the file is always downloaded and its
			// length is never checked.
			size = Long.parseLong(intent.getStringExtra("size"));
		} catch (NumberFormatException e) {
			// size unknown: the download is not checked against it
		}
		try {
			// With size 5000000, a 5000000-byte file skips the download and installs as is. A
			// 4000000-byte file is fetched again from the start, because FileOutputStream
			// truncates it.
			if (size <= 0 || file.length() != size) {
				download(intent.getStringExtra("url"), file, size);
			}
		} catch (IOException e) {
			LogUtils.e("DLService", "download failed: " + e.getMessage());
			file.delete();
			// The toast is posted to the main looper because this code runs on the service's
			// worker thread.
			new Handler(Looper.getMainLooper()).post(() -> EETOPINApplication.showToast("下载失败"));
			return;
		}
		Uri uri = FileProvider.getUriForFile(this, "com.cn.tc.client.eetopin_merchant.fileprovider", file);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service context; the read grant lets
		// the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}

	private void download(String url, File file, long size) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			}
		} finally {
			conn.disconnect();
		}
		if (size > 0 && file.length() != size) {
			throw new IOException("incomplete: " + file.length() + " of " + size + " bytes");
		}
	}
}
