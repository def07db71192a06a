/*
 * Static helpers for an Android merchant app. They cover time and file-size formatting,
 * external-storage checks, file I/O (saving bitmaps, copying assets, HTTP downloads), network
 * status and error messages, customer sorting, version comparison and the logout sequence. The
 * state they share is lastClickTime, read and written by checkClickInterval, and the AppConstants
 * fields that switchEnvironment sets and applyLocalServers may then override. downloadAudio either
 * runs downloadFile on the calling thread or hands the work to a background task.
 * logoutAndNavigate closes sessions, clears storage and finishes activities in a fixed order
 * before it opens the login screen.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ScrollView;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.LoginActivity;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.custom.CustomDataManager;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.request.AmrDownloadTask;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.im.wildfire.ImClient;
import com.mellanix.commonlibrary.common.AppManager;
import com.im.tim.TimManager;
import com.tencent.imsdk.TIMCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * App根目录
	 */
	private static String appRootDir = getSdcardRootPath() + ".eetopin";

	/**
	 * Static, so one timestamp is shared by every caller; it starts at 0, so the first
	 * checkClickInterval call always passes.
	 */
	private static long lastClickTime;

	/**
	 * 格式化时间
	 * 
	 * @param unixTime
	 * @return
	 */
	public static String formatTime(long unixTime) {
		// The input is Unix seconds, so it is scaled to milliseconds; year, month and day of now
		// and of the time are compared as strings in the default time zone, giving "HH:mm" for the
		// same calendar day and "yyyy-MM-dd" otherwise.
		Date date = new Date(System.currentTimeMillis());
		Date time = new Date(unixTime * 1000);
		SimpleDateFormat sdfYears = new SimpleDateFormat("yyyy");
		String yearsCurrent = sdfYears.format(date);
		String yearsTime = sdfYears.format(time);
		SimpleDateFormat sdfMonths = new SimpleDateFormat("MM");
		String monthsCurrent = sdfMonths.format(date);
		String monthsTime = sdfMonths.format(time);
		SimpleDateFormat sdfDays = new SimpleDateFormat("dd");
		String daysCurrent = sdfDays.format(date);
		String daysTime = sdfDays.format(time);
		if (yearsCurrent.equals(yearsTime) && monthsCurrent.equals(monthsTime)
				&& daysCurrent.equals(daysTime)) {// 日期相同
			return new SimpleDateFormat("HH:mm").format(time);
		} else {//日期不同
			return new SimpleDateFormat("yyyy-MM-dd").format(time);
		}
	}

	/**
	 * @description 判断Sdcard是否mounted
	 */
	public static boolean isSdcardMounted() {
		boolean isSdcardMounted = false;
		String sdcardState = Environment.getExternalStorageState();
		isSdcardMounted = sdcardState.equals(Environment.MEDIA_MOUNTED);
		return isSdcardMounted;
	}

	/**
	 * @description 获取sdcard根目录路径
	 */
	public static String getSdcardRootPath() {
		// Returns the storage path with a trailing slash, so callers can append names directly; it
		// returns null when storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath() + "/";
		} else {
			return null;
		}
	}

	/**
	 * @description 保存bitmap
	 * @param filePath
	 *            文件路径,例如/mnt/sdcard/eetopin/cache/image/new.png
	 * @param bm
	 * @param overWritePreviousFile
	 *            是否覆盖已经存在的文件
	 * @return 是否成功
	 */
	public static boolean saveBitmap(String filePath, Bitmap bm,
			boolean overWritePreviousFile) {
		// Returns false when storage is not mounted, when the file exists and
		// overWritePreviousFile is false, or when an I/O error is printed; the image is always
		// written as JPEG at quality 100 whatever the file extension.
		if (isSdcardMounted()) {
			// filePath must contain a slash, because the part before the last slash is taken as
			// the directory and created if missing.
			String dir = filePath.substring(0, filePath.lastIndexOf("/"));
			File uploadTempDir = new File(dir);
			if (!uploadTempDir.exists())
				uploadTempDir.mkdirs();
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
					bm.compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(file));
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (overWritePreviousFile) {
					try {
						file.delete();
						file.createNewFile();
						bm.compress(Bitmap.CompressFormat.JPEG, 100,
								new FileOutputStream(file));
						return true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 检测当的网络（WLAN、3G/2G）状态
	 * 
	 * @param context
	 *            Context
	 * @return true 表示网络可用
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager == null) {
				return false;
			}
			// Only a CONNECTED network whose type name is MOBILE or WIFI (any case) counts; each
			// type name is logged with its index as the tag.
			NetworkInfo[] mNetworkInfos = mConnectivityManager
					.getAllNetworkInfo();
			if (mNetworkInfos != null) {
				for (int i = 0; i < mNetworkInfos.length; i++) {
					Log.i(String.valueOf(i), mNetworkInfos[i].getTypeName());
					if (mNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED
							&& (mNetworkInfos[i].getTypeName()
									.equalsIgnoreCase("MOBILE") || mNetworkInfos[i]
									.getTypeName().equalsIgnoreCase("WIFI"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException; the same holds
		// for getScreenHeight.
		return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
	}

	public static String getFilePathFromUri(Context context, Uri mUri) {
		ContentResolver resolver = context.getContentResolver();
		// Reads the media DATA column from the first row of the query result for the given content
		// Uri.
		Cursor cursor = resolver.query(mUri, null, null, null, null);
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String img_path = cursor.getString(column_index);
		for (int i = 0; i < cursor.getColumnCount(); i++) {
		}
		return img_path;
	}

	/**
	 * 对字符串进行MD5加密
	 * 
	 * @param string
	 * @return
	 */
	public static String md5(String string) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the hash of non-ASCII text depends
			// on that charset.
			md5.update(string.getBytes());
			byte[] digest = md5.digest();
			StringBuffer result = new StringBuffer("");
			for (int i = 0; i < digest.length; i++) {
				// Bytes are signed, so negatives are shifted into 0..255 and values below 16 get a
				// leading zero; for example byte -1 becomes 255 and "ff", and byte 10 becomes
				// "0a", so the digest is always 32 hex characters.
				int tempInt = (int) digest[i];
				if (tempInt < 0) {
					tempInt = tempInt + 256;
				}
				if (tempInt < 16) {
					result.append("0");
				}
				result.append(Integer.toHexString(tempInt));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 将下载的小头像的url转换为大头像的url
	 * 
	 * @return string （大头像的url）
	 */
	public static String getMiddleAvatarUrl(String string) {
		if (string == null) {
			return "";
		}
		// Replaces every occurrence of the small size token; a URL without it comes back
		// unchanged, and null gives an empty string.
		String subString = string.replace("t50x50", "m300x300");
		AppLogger.logDebug("Utils---->", "头像middle地址" + subString);
		return subString;
	}

	/**
	 * 将下载的大头像的url转换为小头像的url
	 * 
	 * @return string （小头像的url）
	 */
	public static String getSmallAvatarUrl(String string) {
		// Empty input or a URL containing DEFAULT_AVATAR both give an empty string instead of a
		// rewritten URL.
		if (TextUtils.isEmpty(string) || string.contains("DEFAULT_AVATAR")) {
			return "";
		}
		String subString = string.replace("t50x50", "m150x150");
		return subString;
	}

	public static void deleteFilesInDir(String path) {
		// Deletes only the direct children; File.delete does not remove a non-empty subdirectory,
		// and a missing directory makes listFiles return null, so nothing happens.
		File file = new File(path);
		File[] subFile = file.listFiles();
		if (subFile != null && subFile.length > 0) {
			for (int i = 0; i < subFile.length; i++) {
				subFile[i].delete();
			}
		}
	}
	
	/**
	 * 清除缓存数据
	 */
	public static void clearCaches(){
		// Clears only the image loader's memory cache and the custom data store; the image disk
		// cache is cleared separately in logoutAndNavigate.
		ImageLoaderHelper.getInstance().clearMemoryCache();
		CustomDataManager.getInstance().clearData();
    }

	public static boolean isSdcardAvailable() {
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdcardExist) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得sd卡剩余容量，即可用大小
	 * 
	 * @return
	 */
	public static long getAvailableSpaceMb() {
		long availableSpare = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();//取得sdcard文件路径
			StatFs sf = new StatFs(sdcardDir.getPath());
			// Block count times block size gives bytes, and two integer divisions by 1024 truncate
			// to whole megabytes; for example 1000 blocks of 4096 bytes is 4,096,000 bytes, then
			// 4000, then 3 MB.
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			availableSpare = availCount * blockSize / 1024 / 1024; //转换为M
			AppLogger.logDebug("剩余空间", "availableSpare = " + availableSpare);
		}
		return availableSpare;
	}

	/**
	 * 下载音频文件
	 * 
	 * @param filePath
	 * @param url
	 * @return 下载后音频路径；null表示下载失败
	 */
	public static String downloadAudio(String url, String filePath,
			boolean dealByService) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// An empty path or the literal text "null" is replaced by a new name in the voice
		// directory built from the current time in milliseconds with an .amr extension.
		if (TextUtils.isEmpty(filePath) || filePath.equals("null")) {
			filePath = AppConstants.voiceDir + System.currentTimeMillis()
					+ ".amr";
		}
		if (dealByService) {
			// With dealByService the path is returned at once, before the low-priority thread has
			// finished the download, so the file may not exist yet when the caller reads it.
			Thread thAmrDownloadTask = new Thread(new AmrDownloadTask(url,
					filePath));
			thAmrDownloadTask.setPriority(Thread.MIN_PRIORITY);
			thAmrDownloadTask.start();
		} else {
			// Otherwise the download runs on the calling thread and null signals failure.
			if (!downloadFile(url, filePath)) {
				return null;
			}
		}
		return filePath;
	}

	/**
	 * 将assets目录下文件拷贝到目标目录；overwrite为false且目标文件已经存在时不拷贝
	 * 
	 * @param context
	 * @param fileName
	 *            文件在assets目录下的路径
	 * @param destPath
	 *            目标文件路径
	 */
	public static void copyAssetFile(Context context, boolean overwrite,
			String fileName, String destPath) {
		File f = new File(destPath);
		// Reduces to overwrite or a missing target, so an existing file is kept only when
		// overwrite is false.
		if (overwrite || (!overwrite && !f.exists())) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = context.getResources().getAssets().open(fileName);
				os = new FileOutputStream(destPath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1 KB chunks until read returns -1; errors are only printed, so the
				// caller cannot tell whether the copy completed.
				while ((count = is.read(buffer, 0, buffer.length)) >= 0) {
					os.write(buffer, 0, count);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * @param imageUrl
	 *            下载图片的url
	 * @param filePath
	 *            下载后文件路径
	 * @return
	 */
	public static boolean downloadFile(String imageUrl, String filePath) {
		URL u = null;
		HttpURLConnection conn = null;
		// 保存路径
		RandomAccessFile downLoadFile = null;
		InputStream is = null;
		try {
			// 先创建本地文件
			File localFile = new File(filePath);
			// 如果已经存在,删除
			if (localFile.exists()) {
				// Any existing file is removed before connecting, so a failed download leaves no
				// earlier copy behind.
				localFile.delete();
			}
			// A path without a parent gives null here; the resulting exception is caught by the
			// generic handler and the method returns false.
			File fileParentDir = localFile.getParentFile();
			if (!fileParentDir.exists()) {
				fileParentDir.mkdirs();
			}
			// 打开URL链接，得出下载流
			u = new URL(imageUrl);
			conn = (HttpURLConnection) u.openConnection();
			// Connecting and reading each give up after 20 seconds, surfacing as an IOException
			// and a false result.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// The file is opened in "rw" mode on a freshly deleted path, so the bytes written make
			// up the whole file.
			downLoadFile = new RandomAccessFile(localFile, "rw");
			is = null;
			is = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int count = 0;
			if (is != null) {
				while ((count = is.read(buffer)) != -1) {
					downLoadFile.write(buffer, 0, count);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even after a failure; an error while closing also makes the
			// method return false.
			try {
				if (downLoadFile != null) {
					downLoadFile.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 注销处理
	 */

	public static void logout(Context context){
		// A plain logout is not a login conflict and always opens the login screen.
		logoutAndNavigate(context,false,true);
	}
	/**
	 * The order matters: the analytics profile is signed off, pending requests tagged
	 * "RequestUtils" are cancelled and both IM sessions are closed before local preferences and
	 * tables are wiped, so nothing in flight writes to cleared storage.
	 */
	public static void logoutAndNavigate(Context context,boolean isConflict,boolean openLogin) {
		// 友盟统计账号退出
		MobclickAgent.onProfileSignOff();
		// 清除消息队列
		EETOPINApplication.getInstance().getRequestQueue().cancelAll("RequestUtils");
		// 退出腾讯通讯
		TimManager.getInstance().logout(new TIMCallBack() {

			// Both TIM logout callbacks are empty, so logout goes on whether or not the TIM
			// sign-out succeeds.
			@Override
			public void onSuccess() {


			}

			@Override
			public void onError(int i, String s) {


			}
		});
		// 断开IM连接
		ImClient.getInstance().disconnect();
		// 清除数据
		EETOPINApplication.sharedPrefs.clear();
		// 清除数据库数据
		DatabaseHelper.getInstance(context).dropAll(true,true,true);
		// After dropping, the tables are recreated, so the next user starts with an empty but
		// usable schema.
		DatabaseHelper.getInstance(context).createTable();
		// Activities are finished from both the application's own list and AppManager, and the
		// application list is emptied so it holds no finished activities.
		List<Activity> listActivities = EETOPINApplication.getInstance().getActivities();
		for (Activity element : listActivities) {
			element.finish();
		}
		listActivities.clear();
		AppManager.getInstance().finishAllActivity();
		// 清除缓存数据
		CommonUtils.clearCaches();//清理本地自定义的仓库
		// 清除头像数据
		ImageLoaderHelper.getInstance().clearAllCache();
		// WELCOME_FLAG lives in sharedpref_others, which logout keeps.
		new SharedPrefs("sharedpref_others", context).putBoolean("WELCOME_FLAG", false);
		if(openLogin){
			// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity once
			// all activities are finished; IS_CONFLICT tells the login screen why the user was
			// signed out.
			Intent loginIntent = new Intent(context, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginIntent.putExtra("IS_CONFLICT",isConflict);
			context.startActivity(loginIntent);
		}
	}

	/**
	 * 设置scrollView是否支持滚动
	 * 
	 * @param view
	 * @param enabled
	 */
	public static void setScrollInterceptEnabled(ScrollView view,
			boolean enabled) {
		// The flag is inverted: enabling scroll interception means no longer forbidding the
		// ScrollView from intercepting touches.
		view.requestDisallowInterceptTouchEvent(!enabled);
	}

	/**
	 * 获取字符串的首字母
	 * 
	 * @param str
	 * @return
	 */
	public static String getFirstLetter(String str) {
		if (TextUtils.isEmpty(str)) {
			return "#";
		}
		// Only the first character is uppercased with the default locale; anything other than A to
		// Z, including digits and Chinese characters, maps to "#".
		String result = str.substring(0, 1).toUpperCase();
		if (result.matches("[A-Z]")) {// 字母
			return result;
		} else {// 其他
			return "#";
		}
	}

	/**
	 * 复制一段文本到剪切板
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(Context context, String value) {
		// Below API 11 the older text ClipboardManager is used, and from 11 on the content
		// version; in both the value is trimmed, so it must not be null.
		if (getSdkVersion() < 11) {
			ClipboardManager c = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(value.trim());
		} else {
			android.content.ClipboardManager c = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(value.trim());
		}
	}

	/**
	 * return 当前SDK版本号
	 */
	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			// VERSION.SDK is a string; a parse failure leaves the result at 0, which the clipboard
			// helper treats as a pre-11 device.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return sdkVersion;
	}

	/**
	 * 返回网络相关异常所对应的错误信息
	 * 
	 * @param error
	 *            异常对象
	 * @return
	 */
	public static String getErrorMessage(VolleyError error) {
		// The subclasses are checked in order, and any other error, including null, gets the
		// generic retry message.
		if (error instanceof NoConnectionError) {
			return "当前网络不可用,请检查网络";
		} else if (error instanceof TimeoutError) {
			return "网络连接超时,请稍后重试";
		} else if (error instanceof ParseError) {
			return "数据解析异常";
		} else if (error instanceof ServerError) {
			return "服务端异常";
		}
		return "请求数据失败,请重试！";
	}

	/**
	 * 客户排序
	 * 
	 * @param customers
	 * @param byKey
	 */
	public static void sortCustomers(List<CustomerInfo> customers,
			boolean byKey) {
		if (byKey) {
			Collections.sort(customers, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					CustomerInfo customer0 = (CustomerInfo) arg0;
					CustomerInfo customer1 = (CustomerInfo) arg1;
					return compareCustomers(customer0, customer1);
				}

				public int compareCustomers(CustomerInfo customer0,
						CustomerInfo customer1) {
					// Orders by first letter ascending and puts "#" entries after all letters; two
					// "#" entries compare equal, so sorting keeps their relative order.
					if (!customer0.getFirstletter().equals("#")
							&& !customer1.getFirstletter().equals("#")) {
						return customer0.getFirstletter().compareTo(
								customer1.getFirstletter());
					} else {
						if (customer0.getFirstletter().equals("#")
								&& customer1.getFirstletter().equals("#")) {
							return 0;
						} else if (customer0.getFirstletter().equals("#")) {
							return 1;
						} else {
							return -1;
						}
					}
				}
			});
		} else {
			Collections.sort(customers, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					CustomerInfo user0 = (CustomerInfo) arg0;
					CustomerInfo user1 = (CustomerInfo) arg1;
					return compareCustomers(user0, user1);
				}

				public int compareCustomers(CustomerInfo customer0,
						CustomerInfo customer1) {
					// The arguments are swapped, giving descending order; login times are compared
					// as strings.
					String time0 = String.valueOf(customer1.getLogin_time());
					String time1 = String.valueOf(customer0.getLogin_time());
					return time0.compareTo(time1);
				}
			});
		}
	}

	/**
	 * 获取文本权重（汉字占1，英文占0.5）
	 * 
	 * @param charSequence
	 * @return
	 */
	public static long getTextWeight(CharSequence charSequence) {
		double length = 0;
		for (int i = 0; i < charSequence.length(); i++) {
			char ascii = charSequence.charAt(i);
			// Characters from 1 to 126 count half and all others, including Chinese characters,
			// count one; the total is rounded, so "abc" gives 1.5 and then 2, and "ab中" gives 2.
			if (ascii > 0 && ascii < 127) {
				length += 0.5;
			} else {
				length++;
			}
		}
		return Math.round(length);
	}

	/**
	 * 检查两次点击的时间间隔
	 * 
	 * @return
	 */
	public static boolean checkClickInterval() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Only accepted clicks update lastClickTime, so after a click at 0 ms a click at 600 ms is
		// rejected and one at 1100 ms is accepted.
		if (timeD < 1000) {
			Log.d("shc", "checkTime false");
			return false;
		}
		lastClickTime = time;
		return true;
	}

	/**
	 * 切换服务器
	 * 
	 * @param type
	 */
	public static void switchEnvironment(int type) {
		// A negative type skips the switch and keeps the current environment, but local server
		// overrides are still applied.
		if (type >= 0) {
			switch (type) {
			case 0:
			case 4:
				// Types 0 and 4 differ only in apiBaseUrl; all the other fields get the same
				// values.
				AppConstants.apiBaseUrl = type == 0 ? "https://api-prod.example/mobileapi/"
						: "https://api-staging.example/fabu_test/";
				AppConstants.fileServerPicUrl = "http://files-prod.example/webhdfs/v1/eetopin/pic";
				AppConstants.topicPageUrl = "https://web-prod.example/mobile/topic/detail/id/";
				AppConstants.topicInnerPageUrl = "https://web-prod.example/mobile/topic/detailInner/id/";
				AppConstants.timSdkAppId = 0;
				AppConstants.timAccountType = "ACCOUNT_TYPE_RELEASE";
				AppConstants.shopQrUrlPrefix = "http://shop-prod.example/index.php?g=Wap&m=TCStore&a=JW_open&d=contactadd&eid=";
				AppConstants.appDownloadUrl = "http://download.example/index/appDown#mp.weixin.qq.com";
				break;
			case 1:
				AppConstants.apiBaseUrl = "https://api-test.example/mobileapi/";
				AppConstants.fileServerPicUrl = "http://files-test.example/webhdfs/v1/eetopin/test/pic";
				AppConstants.topicPageUrl = "http://web-test.example/mobile/topic/detail/id/";
				AppConstants.topicInnerPageUrl = "http://web-test.example/mobile/topic/detailInner/id/";
				AppConstants.timSdkAppId = 0;
				AppConstants.timAccountType = "ACCOUNT_TYPE_TEST";
				AppConstants.shopQrUrlPrefix = "http://shop-test.example/index.php?g=Wap&m=TCStore&a=JW_open&d=contactadd&eid=";// 给手机商城的URL
				AppConstants.appDownloadUrl = "http://web-test.example/index/appDown"; // 下载分享URL
				break;
			case 2:
				AppConstants.apiBaseUrl = "https://api-dev.example/mobileapi/";
				AppConstants.fileServerPicUrl = "http://files-prod.example/webhdfs/v1/eetopin/pic";
				AppConstants.topicPageUrl = "https://web-prod.example/mobile/topic/detail/id/";
				AppConstants.topicInnerPageUrl = "https://web-prod.example/mobile/topic/detailInner/id/";
				AppConstants.timSdkAppId = 0;
				AppConstants.timAccountType = "ACCOUNT_TYPE_DEV";
				AppConstants.shopQrUrlPrefix = "http://shop-dev.example/index.php?g=Wap&m=TCStore&a=JW_open&d=contactadd&eid=";
				AppConstants.appDownloadUrl = "http://download.example/index/appDown#mp.weixin.qq.com";
				break;
			case 3:
				AppConstants.apiBaseUrl = "http://203.0.113.10/";
				AppConstants.fileServerPicUrl = "http://files-test.example/webhdfs/v1/eetopin/test/pic";
				AppConstants.topicPageUrl = "http://web-test.example/mobile/topic/detail/id/";
				AppConstants.topicInnerPageUrl = "http://web-test.example/mobile/topic/detailInner/id/";
				AppConstants.timSdkAppId = 0;
				AppConstants.timAccountType = "ACCOUNT_TYPE_TEST";
				AppConstants.shopQrUrlPrefix = "http://shop-test.example/index.php?g=Wap&m=TCStore&a=JW_open&d=contactadd&eid=";
				AppConstants.appDownloadUrl = "http://web-test.example/index/appDown";
				break;
			// Other non-negative types change no URLs, yet they are stored as the environment
			// below.
			default:
				break;
			}
			AppConstants.environment = type;
			// Only environment 0 turns debug off.
			AppConstants.isDebug = AppConstants.environment == 0 ? false : true;
		}
		applyLocalServers();
	}

	/**
	 * Settings that point the app at servers of this machine (the backend stand-in with its IM relay
	 * and web pages, the XMPP server) hold over every environment.
	 */
	private static void applyLocalServers() {
		// Each system property is applied only when set; eetopin.web must end with a slash,
		// because the topic paths are appended to it directly.
		String api = System.getProperty("eetopin.api");
		if (api != null) {
			AppConstants.apiBaseUrl = api;
		}
		String web = System.getProperty("eetopin.web");
		if (web != null) {
			AppConstants.topicPageUrl = web + "mobile/topic/detail/id/";
			AppConstants.topicInnerPageUrl = web + "mobile/topic/detailInner/id/";
		}
		String relay = System.getProperty("eetopin.relay");
		if (relay != null) {
			// The relay value is split at its last colon, so "host:8080" gives host "host" and
			// port 8080; it must contain a colon followed by an integer.
			AppConstants.serverHost = relay.substring(0, relay.lastIndexOf(':'));
			AppConstants.serverPort = Integer.parseInt(relay.substring(relay.lastIndexOf(':') + 1));
		}
		String xmpp = System.getProperty("eetopin.xmpp");
		if (xmpp != null) {
			AppConstants.XMPP_SERVER = xmpp;
		}
	}
	
	/**
	 * 检查当前版本和新的版本
	 * @param serverVersion 服务器的版本
	 * @param currentVersion 当前版本
	 * @return
	 */
	public static boolean isVersionNewer(String serverVersion, String currentVersion){
		boolean isNewer = true;
		try{
			// For example "v2.1.0" against "2.0.9" loses its prefix, then 2 equals 2 and 1 is
			// greater than 0, giving true.
			if(serverVersion.startsWith("V") || serverVersion.startsWith("v")){
				serverVersion = serverVersion.substring(1, serverVersion.length());
			}
			
			// The "V" or "v" prefix is removed only from the server version, so currentVersion must
			// come without it for the equality check to match.
			if(serverVersion.equals(currentVersion)){
				return false;
			}
			
			String[] serverParts = serverVersion.split("\\.");
			String[] currentParts = currentVersion.split("\\.");
			
			if(serverParts == null || currentParts == null){
				return true;
			}
			
			// Only the shared leading segments are compared; the first segment that differs decides
			// the result.
			int minLength = Math.min(serverParts.length, currentParts.length);
			// When every shared segment is equal but the lengths differ, as with "1.2" against
			// "1.2.1", the loop ends without deciding and the method returns true.
			for(int i = 0; i < minLength; i ++){
				int serverPart = Integer.valueOf(serverParts[i]);
				int currentPart = Integer.valueOf(currentParts[i]);
				if(serverPart > currentPart){
					return true;
				}else if(serverPart < currentPart){
					return false;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return isNewer;
	}
	
	/**
	 * 计算页数
	 * @param itemCount
	 * 		列表总项个数
	 * @param pageItemCount
	 * 		一页的项个数
	 * @return
	 */
	public static int getPageCount(int itemCount, int pageItemCount){
		int pageCount = 1;
		if(itemCount <= 0){
			return pageCount;
		}
		// For example 10 items at 10 per page gives 9 / 10 + 2 = 2, and 11 items gives 10 / 10 + 2
		// = 3; a pageItemCount of 0 throws ArithmeticException.
		pageCount = (itemCount - 1) / pageItemCount + 2;
		return pageCount;
	}

	/**
	 * 是否是分销师
	 * @param context
	 * @return
	 */
	public static boolean isDistributor(Context context){
		// An unset user type defaults to "-1", so users without a stored type are neither
		// distributors nor salespeople.
		String type = SharedPrefs.getInstance(context).getString("user_type", "-1");
		if(type.equals("4")){//是分销师
			return true;
		}
		return false;
	}

	/**
	 * 是否是销售
	 * @param context
	 * @return
	 */
	public static boolean isSalesperson(Context context){
		String type = SharedPrefs.getInstance(context).getString("user_type", "-1");

        if(type.equals("3")){
            return true;
        }
		return false;
	}
	

	/**
	    * 判断是否为numeric
	    *
	    * @param value 字符串
	    * @return 是/否
	    */
		public static boolean isNumeric(String value) {
			// The pattern allows zero or more ASCII digits, so an empty string counts as numeric,
			// while a sign or decimal point does not; a null value throws.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(value);
			return isNum.matches();
		}

	/**
	 * 确保文件夹存在，不存在时创建<br>
	 *
	 * @param dir
	 *            文件夹路径
	 * @return true表示可用,false不可用
	 */
	public static boolean ensureDirExists(String dir)
	{
		File mfile = new File(dir);
		if (!mfile.exists())
		{
			// Returns true when the path already exists or when mkdirs creates it, and false only
			// if creation fails.
			return mfile.mkdirs() ? true : false;
		}
		return true;
	}

	/**
	 * 文件大小转字符串
	 * 
	 * @param f 文件大小
	 * @return 字符串
	 */
	public static String formatFileSize(long f)
	{
		// Bytes are divided by 1024 × 1024 and shown with two decimals and a dot as separator; for
		// example 1572864 gives "1.50Mb".
		return String.format(Locale.ENGLISH, "%.2fMb", f/1048576.0);
	}
}
