/*
 * Sends POST, GET and multipart file requests through the application's Volley queues and reports
 * each outcome to a StringCallback. Each public entry appends the app version to the URL, records
 * a start time, shows the progress dialog and enqueues a request. That request's listeners hide
 * the dialog, log the result and call onSuccess or onFailure, and an empty success body counts as
 * a failure. The static requestStartTimes map is the only shared state: logRequestStart fills it
 * and logRequestEnd consumes it to report elapsed time.
 */
package com.cn.tc.client.eetopin_merchant.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ErrorLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class RequestUtils
{

	/**
	 * Keyed by the final URL, so two requests in flight for the same URL share one slot. The
	 * second start overwrites the first, and whichever succeeds first takes the entry, leaving the
	 * other to log -1 ms.
	 */
	private static HashMap<String, Long> requestStartTimes = new HashMap<String, Long>();

	/**
	 * 使用post方式提交数据
	 * 
	 * @param url
	 *            提交数据的url
	 * @param params
	 *            提交的参数数据
	 * @param callback
	 *            提交的结果回调
	 */
	public static void post(String url, final Map<String, String> params, final StringCallback callback)
	{
		// The overloads without a context pass null as the context for the progress dialog.
		post(null, url, params, callback);
	}

	/**
	 * 使用post方式提交数据
	 * 
	 * @param context
	 *            提交数据的上下文
	 * @param url
	 *            提交数据的url
	 * @param params
	 *            提交的参数数据
	 * @param callback
	 *            提交的结果回调
	 */
	public static void post(final Context context, String url, final Map<String, String> params, final StringCallback callback)
	{
		// Example: url "shop/list" becomes "shop/list/version/" followed by
		// AppConstants.appVersion. params must be non-null, because params.toString() is called
		// here and in both listeners.
		final String bUrl = url + "/version/" + AppConstants.appVersion;
		logRequestStart("RequestUtils-post", bUrl, params.toString());
		EETOPINApplication.getInstance().showProgressDialog(context, true);
		StringPostRequest request = new StringPostRequest(bUrl, params, new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				logRequestEnd("RequestUtils-post", bUrl, response);
				logResult("post", bUrl, params.toString(), response);
				// An empty or null body counts as a failure. A toast is shown and onFailure
				// receives that empty value rather than an error message.
				if (TextUtils.isEmpty(response))
				{
					EETOPINApplication.showToast("网络错误");
					callback.onFailure(response);
				}
				else
				{
					callback.onSuccess(response);
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				String err = CommonUtils.getErrorMessage(error);
				logResponseEnd("RequestUtils-post", bUrl, err);
				EETOPINApplication.showToast(err);
				// A NoConnectionError is still toasted and reported to the callback, but it is not
				// written to the error log.
				if ( !(error instanceof NoConnectionError))
				{
					writeLog("post", bUrl, params.toString(), err);
				}
				callback.onFailure(err);
			}
		});
		// 8000 ms timeout with zero retries, so the queue sends a POST at most once.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
		// Every request made here carries this tag, so RequestQueue.cancelAll("RequestUtils")
		// cancels them together.
		request.setTag("RequestUtils");
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 使用get方式提交数据
	 * 
	 * @param url
	 *            提交数据的url
	 * @param callback
	 *            提交的结果回调
	 */
	public static void get(String url, final StringCallback callback)
	{
		get(null, url, callback);
	}

	/**
	 * 使用get方式提交数据
	 * 
	 * @param context
	 *            提交数据的上下文
	 * @param url
	 *            提交数据的url
	 * @param callback
	 *            提交的结果回调
	 */
	public static void get(final Context context, String url, final StringCallback callback)
	{
		// the version suffix goes on the path, before a query string
		int query = url.indexOf('?');
		// Example: "shop/list?page=2" has '?' at index 9, which gives "shop/list" + "/version/" +
		// appVersion + "?page=2".
		final String bUrl = query < 0 ? url + "/version/" + AppConstants.appVersion
				: url.substring(0, query) + "/version/" + AppConstants.appVersion + url.substring(query);
		logRequestStart("RequestUtils-get", bUrl, null);
		EETOPINApplication.getInstance().showProgressDialog(context, true);
		StringRequest request = new StringRequest(bUrl, new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				logRequestEnd("RequestUtils-get", bUrl, response);
				logResult("get", bUrl, "", response);
				if (TextUtils.isEmpty(response))
				{
					EETOPINApplication.showToast("网络错误");
					callback.onFailure(response);
				}
				else
				{

					callback.onSuccess(response);
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				String err = CommonUtils.getErrorMessage(error);
				logResponseEnd("RequestUtils-get", bUrl, err);
				if ( !(error instanceof NoConnectionError))
				{
					writeLog("get", bUrl, "", err);
				}
				EETOPINApplication.showToast(err);
				callback.onFailure(err);
			}
		});
		// One retry is allowed. With a backoff multiplier of 1.0, Volley adds the current timeout
		// to itself, so the first try waits 8000 ms and the retry waits 16000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		request.setTag("RequestUtils");
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 传文件
	 * 
	 * @param url
	 *            提交数据的url
	 * @param params
	 *            提交的参数数据
	 * @param callback
	 *            提交的结果回调
	 * @param fileParam
	 *            要上传的文件列表
	 */
	public static void postFile(String url, final Map<String, String> params, Map<String, File> fileParam, final StringCallback callback)
	{
		postFile(null, url, params, fileParam, callback);
	}

	/**
	 * 传文件
	 * 
	 * @param context
	 *            请求数据的上下文
	 * @param url
	 *            提交数据的url
	 * @param params
	 *            提交的参数数据
	 * @param callback
	 *            提交的结果回调
	 * @param fileParam
	 *            要上传的文件列表
	 */
	public static void postFile(final Context context, String url, final Map<String, String> params, Map<String, File> fileParam, final StringCallback callback)
	{
		final String bUrl = url + "/version/" + AppConstants.appVersion;
		logRequestStart("RequestUtils-file", bUrl, params.toString());
		EETOPINApplication.getInstance().showProgressDialog(context, true);
		// MultipartRequest is always POST and keeps these maps as given: fileParam becomes file
		// parts and params becomes text parts.
		MultipartRequest request = new MultipartRequest(bUrl, fileParam, params, new Response.Listener<String>()
		{

			@Override
			public void onResponse(String response)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				logRequestEnd("RequestUtils-file", bUrl, response);
				logResult("file_post", bUrl, params.toString(), response);
				if (TextUtils.isEmpty(response))
				{
					EETOPINApplication.showToast("网络错误");
					callback.onFailure(response);
				}
				else
				{
					callback.onSuccess(response);
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				EETOPINApplication.getInstance().showProgressDialog(context, false);
				String err = CommonUtils.getErrorMessage(error);
				logResponseEnd("RequestUtils-file", bUrl, err);
				if ( !(error instanceof NoConnectionError))
				{
					writeLog("file_post", bUrl, params.toString(), err);
				}
				EETOPINApplication.showToast(err);
				callback.onFailure(err);

			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		request.setTag("RequestUtils");
		// Uploads go on the image queue, not on the queue used by post and get.
		EETOPINApplication.getInstance().getImageRequestQueue().add(request);
	}

	/**
	 * Writes an error-log entry only when the response is empty or EncryptedJsonParser returns
	 * null for it. A response that parses writes nothing here.
	 */
	protected static void logResult(String pathName, String url, String req, String res)
	{
		if (TextUtils.isEmpty(res))
		{
			writeLog(pathName, url, req, res);
		}
		else
		{
			JSONObject json = EncryptedJsonParser.parseEncryptedJson(res);
			if (json == null)
			{
				writeLog(pathName, url, req, res);
			}
		}
	}

	private static void writeLog(String pathName, String url, String req, String res)
	{
		ErrorLog.writeLog(pathName, url, req, res);
	}

	private static void logRequestStart(String tag, String url, String params)
	{

		requestStartTimes.put(url, System.currentTimeMillis());
		AppLogger.logDebug(tag, "[begin] url=" + url);
		if (params != null)
		{
			AppLogger.logDebug(tag, "[begin] params=" + params);
		}
	}

	private static void logRequestEnd(String tag, String url, String response)
	{
		// etime stays -1 when no start time is recorded for the URL, for example after another
		// request with the same URL already took the entry.
		long etime = -1L;
		if (requestStartTimes.containsKey(url))
		{
			long stime = requestStartTimes.get(url);
			requestStartTimes.remove(url);
			if (stime > 0)
			{
				etime = System.currentTimeMillis() - stime;
			}
		}
		AppLogger.logDebug(tag, "[end] [" + etime + "ms],url=" + url);
		// Logs the decoded JSON when the body parses, the raw body when it does not, and the word
		// null for an empty body.
		if ( !TextUtils.isEmpty(response))
		{
			JSONObject json = EncryptedJsonParser.parseEncryptedJson(response);
			if (json != null)
			{
				response = json.toString();
			}
		}
		else
		{
			response = "null";
		}
		AppLogger.logDebug(tag, "return=" + response);
	}

	/**
	 * Used on error paths; it logs no elapsed time and does not read or remove requestStartTimes.
	 */
	private static void logResponseEnd(String tag, String url, String err)
	{

		AppLogger.logDebug(tag, "[end] url=" + url);
		AppLogger.logDebug(tag, "return=" + err);
	}
}
