/*
 * Sends string requests through Volley queues held by the application singleton and turns each
 * outcome into a single StringCallback call. Each builder logs the start and turns the progress
 * dialog on. Both of its listeners turn the dialog off, log the result, write a failure record
 * when needed and then call the callback. An empty response body is reported as a failure with a
 * toast, while a Volley error is reported through its converted message. Only errors other than
 * NoConnectionError reach the error log file. Every request gets the tag TAG and a fixed 8000 ms
 * starting timeout.
 */
package com.cn.tc.client.eetopin_merchant.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.network.MultipartRequest;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ErrorLog;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds Volley POST, GET and multipart requests that share one progress dialog, logging and
 * failure handling, and reports each result to a StringCallback.
 */
public class RequestUtils {
	public static final String TAG = "RequestUtils";
	
	/**
	 * Initial timeout in milliseconds handed to each DefaultRetryPolicy. With one retry and the
	 * default backoff multiplier of 1, the second attempt waits 8000 + 8000 × 1 = 16000 ms.
	 */
	private static final int TIMEOUT_MILLI = 8000;
	
	/**
	 * Passes a null Context to the showProgressDialog calls in the overload below.
	 */
	public static void CreatePostRequest(String url, final Map<String, String> params, final StringCallback listener) {
		CreatePostRequest(null, url, params, listener);
	}

    /**
     * params must be non-null, since its toString is logged before the request is built and is
     * used again in both listeners. con is only passed through to showProgressDialog.
     */
    public static void CreatePostRequest(final Context con, final String url, final Map<String, String> params, final StringCallback listener) {
        LogUtils.d(TAG + "-post", "[begin] url=" + url);
        LogUtils.d(TAG + "-post", "[begin] params=" + params.toString());
        EETOPINApplication.getInstance().showProgressDialog(con, true);
        StringPostRequest request = new StringPostRequest(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                EETOPINApplication.getInstance().showProgressDialog(con, false);
                RequestUtils.showlog(TAG + "-post", url, response);
                // Runs before the empty check, so an empty body is written to the error log as
                // well as being reported as a failure.
                RequestUtils.saveErrLogFileIfNeed("post", url, params.toString(), response);
                // A null or empty body counts as a failure, so onFailure receives that empty value
                // rather than an error message.
                if (TextUtils.isEmpty(response)) {
                    EETOPINApplication.showToast("网络错误");
                    listener.onFailure(response);
                } else {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EETOPINApplication.getInstance().showProgressDialog(con, false);
                String errmsg = CommonUtils.getErrorMessage(error);
                RequestUtils.showerrlog(TAG + "-post", url, errmsg);
                EETOPINApplication.showToast(errmsg);
                // Connection-loss errors are only shown and passed on, not written to the error
                // log file.
                if (!(error instanceof NoConnectionError)) {
                    RequestUtils.saveErrLog("post", url, params.toString(), errmsg);
                }
                listener.onFailure(errmsg);
            }
        });
        // Zero retries means a POST is attempted once and fails after 8000 ms without a response,
        // unlike the GET and file builders, which allow one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same tag on every request built here lets them be cancelled together by tag on their
        // queue.
        request.setTag(TAG);
        EETOPINApplication.getInstance().getRequestQueue().add(request);
    }
	
    public static void CreateGetRequest(String url, final StringCallback listener) {
        CreateGetRequest(null, url, listener);
    }

	/**
	 * Same flow as the POST builder but with no body, so the error log entries record an empty
	 * string as the parameters.
	 */
	public static void CreateGetRequest(final Context con, final String url, final StringCallback listener) {
        LogUtils.d(TAG + "-get", "[begin] url=" + url);
        EETOPINApplication.getInstance().showProgressDialog(con, true);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
                        EETOPINApplication.getInstance().showProgressDialog(con, false);
                        RequestUtils.showlog(TAG + "-get", url, response);
                        RequestUtils.saveErrLogFileIfNeed("get", url, "", response);
                        if (TextUtils.isEmpty(response)) {
                            EETOPINApplication.showToast("网络错误");
                            listener.onFailure(response);
                        } else {
                            listener.onSuccess(response);
                        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        EETOPINApplication.getInstance().showProgressDialog(con, false);
						String errmsg = CommonUtils.getErrorMessage(error);
                        RequestUtils.showerrlog(TAG + "-get", url, errmsg);
                        if (!(error instanceof NoConnectionError)) {
                            RequestUtils.saveErrLog("get", url, "", errmsg);
                        }
                        EETOPINApplication.showToast(errmsg);
						listener.onFailure(errmsg);
					}
				});
		// One retry: a timed-out GET is sent again with its timeout grown to 16000 ms by the
		// backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(TAG);
        EETOPINApplication.getInstance().getRequestQueue().add(request);
	}


    public static void CreateFilePostRequest(String url, final Map<String, String> params, Map<String, File> fileUploads, final StringCallback listener) {
        CreateFilePostRequest(null, url, params, fileUploads, listener);
    }

    /**
     * fileUploads goes straight to MultipartRequest together with params. The log lines and
     * failure records here show only params, not the files.
     */
    public static void CreateFilePostRequest(final Context con, final String url, final Map<String, String> params, Map<String, File> fileUploads, final StringCallback listener) {
        LogUtils.d(TAG + "-file", "[begin] url=" + url);
        LogUtils.d(TAG + "-file", "[begin] params=" + params.toString());
        EETOPINApplication.getInstance().showProgressDialog(con, true);
        MultipartRequest request = new MultipartRequest(url, fileUploads, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                EETOPINApplication.getInstance().showProgressDialog(con, false);
                RequestUtils.showlog(TAG + "-file", url, response);
                RequestUtils.saveErrLogFileIfNeed("file_post", url, params.toString(), response);
                if (TextUtils.isEmpty(response)) {
                    EETOPINApplication.showToast("网络错误");
                    listener.onFailure(response);
                } else {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EETOPINApplication.getInstance().showProgressDialog(con, false);
                String errmsg = CommonUtils.getErrorMessage(error);
                RequestUtils.showerrlog(TAG + "-file", url, errmsg);
                if (!(error instanceof NoConnectionError)) {
                    RequestUtils.saveErrLog("file_post", url, params.toString(), errmsg);
                }
                EETOPINApplication.showToast(errmsg);
                listener.onFailure(errmsg);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        // Added to the image request queue rather than the general queue used by the GET and POST
        // builders.
        EETOPINApplication.getInstance().getImageRequestQueue().add(request);
    }

    /**
     * Writes a failure record when the body is empty or when EncryptedJsonParser cannot turn it
     * into a JSONObject (a null result). A body that parses produces no record here.
     */
    protected static void saveErrLogFileIfNeed(String http_type, String api_url, String api_param, String api_response) {
        if (TextUtils.isEmpty(api_response)) {
            saveErrLog(http_type, api_url, api_param, api_response);
        } else {
            JSONObject obj = EncryptedJsonParser.parseEncryptedJson(api_response);
            if (obj == null) {
                saveErrLog(http_type, api_url, api_param, api_response);
            }
        }
    }

    private static void saveErrLog(String http_type, String api_url, String api_param, String api_response) {
        ErrorLog.writeLog(http_type, api_url, api_param, api_response);
    }

    /**
     * Logs the parsed JSON when parsing succeeds, the raw body when it does not, and the literal
     * text "null" when the body is null or empty.
     */
    private static void showlog(String tag, String url, String response) {
        LogUtils.d(tag, "[end] url=" + url);
        String msg = "null";
        if (!TextUtils.isEmpty(response)) {
            JSONObject res = EncryptedJsonParser.parseEncryptedJson(response);
            if (res != null) {
                msg = res.toString();
            } else {
                msg = response;
            }
        }
        LogUtils.d(tag, "return=" + msg);
    }

    /**
     * Error counterpart of showlog: the message is logged as given, with no parsing.
     */
    private static void showerrlog(String tag, String url, String msg) {
        LogUtils.d(tag, "[end] url=" + url);
        LogUtils.d(tag, "return=" + msg);
    }
}
