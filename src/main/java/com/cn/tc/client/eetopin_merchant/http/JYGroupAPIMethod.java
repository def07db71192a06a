/*
 * Wraps seven group-chat server calls as Volley requests. Each method builds its parameters
 * through HttpParams, either as POST form fields sent with StringPostRequest or placed into a GET
 * URL for StringRequest, and then adds the request to the application-wide queue. Every success
 * callback decodes the body with EncryptedJsonParser and reads its status through ResponseParser.
 * A status code of 0 calls listener.onSuccessful with the body string as received, while a null
 * body or a non-zero status falls through to onFail. Network errors show a short Toast on the
 * stored Context and then reach onError; every call returns at once and its result arrives later
 * through the listener.
 */
package com.cn.tc.client.eetopin_merchant.http;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.interfaces.APIMethodListener;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class JYGroupAPIMethod {

	private static final String TAG = JYGroupAPIMethod.class.getSimpleName();
	/**
	 * Used only to show error Toasts. When the instance comes from getInstance, this stays the
	 * Context passed on the first call, so Contexts passed later to getInstance are ignored.
	 */
	private Context mContext;
	/**
	 * Shared scratch field that each POST method overwrites before building its request, so it
	 * holds only the most recent call's parameters. Each request receives the map reference when
	 * it is constructed.
	 */
	private HashMap<String, String> params = null;
	private static JYGroupAPIMethod mJYGroupAPIMethod = null;
	/**
	 * Written only by the GET-style methods. The POST methods declare a local url that shadows
	 * this field, so they leave it unchanged.
	 */
	private String url = "";
	/**
	 * Fetched from the application object at construction, so EETOPINApplication.getInstance()
	 * must already be able to return its queue before this class is first created.
	 */
	private RequestQueue mQueue = EETOPINApplication.getInstance().getRequestQueue();

	public JYGroupAPIMethod(Context content) {
		mContext = content ;
	}

	/**
	 * Lazily creates one shared instance. The constructor stays public, so callers can still make
	 * separate instances that carry their own Context.
	 */
	public static JYGroupAPIMethod getInstance(Context content) {
		if (mJYGroupAPIMethod == null) {
			mJYGroupAPIMethod = new JYGroupAPIMethod(content);
		}
		return mJYGroupAPIMethod;
	}

	// 创建群
	public void gchatCreate(String ent_id, String user_id, String global_user_id, String roomid, String nick_name, String intro, String is_ent, int is_open, int g_type, final APIMethodListener listener) {
		// The two int flags are turned into strings by concatenation, so is_open 1 and g_type 2
		// reach HttpParams as "1" and "2".
		params = HttpParams.getCreateRoomParams(ent_id, user_id, global_user_id, roomid, nick_name, intro, is_ent, is_open + "", g_type + "");
		String url = AppConstants.apiBaseUrl + RequestMethod.gchat_create;
		StringPostRequest stringRequest = new StringPostRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				// Success requires a non-null body that decodes to a JSON object whose status code
				// is 0. The listener still receives the undecoded body string, so callers must
				// decode it themselves.
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						LogUtils.d(TAG, jsonObj.toString());
						JSONStatus jsonStatus = ResponseParser.parseStatus(jsonObj);
						if (jsonStatus.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				// Reached for a null body, a body that does not decode to an object, or a non-zero
				// status. jsonString may be null here.
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The Toast is shown here whatever the caller does, and only afterwards is the
				// listener told through onError with the same message text.
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}

	// 根据群聊id获取所有成员id等信息
	public void gchatGetUserInfoByGGId(String ent_id, String user_id, String g_id, final APIMethodListener listener) {
		// Query-string request: HttpParams folds the identifiers into the URL, and Volley's
		// StringRequest constructor without a method argument sends a GET.
		url = HttpParams.getGChatgGetUserInfoByGGId(AppConstants.apiBaseUrl + RequestMethod.gchat_getUserInfoByGGId, ent_id, user_id, g_id);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						LogUtils.d(TAG, "gchatGetUserInfoByGGId jsonObj : "+jsonObj.toString());
						JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
						if (jsonStauts.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
		
	}
	
	// 解散群
	public void gchatGroupDismiss(String ent_id, String user_id, String group_v_id, final APIMethodListener listener) {
		params = HttpParams.gchatGroupDismiss(ent_id, user_id, group_v_id);
		String url = AppConstants.apiBaseUrl + RequestMethod.gchat_groupDismiss;
		StringPostRequest stringRequest = new StringPostRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if (jsonStauts.getStatus_code() == 0) {
						listener.onSuccessful(jsonString);
						return;
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}

	// 获取群列表
	public void getUserGroup(String ent_id, String user_id, String keyword, String cur_page, String page_size, int search_type, final APIMethodListener listener) {
		// HttpParams receives the full endpoint URL alongside the filters, and the request is then
		// posted to that same URL. cur_page and page_size pass through as the caller's strings.
		params = HttpParams.getGChatUserGroup(AppConstants.apiBaseUrl + RequestMethod.gchat_getUserGroup, ent_id, user_id, keyword, cur_page, page_size, search_type);
		String url = AppConstants.apiBaseUrl + RequestMethod.gchat_getUserGroup;
		StringPostRequest stringRequest = new StringPostRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
						if (jsonStauts.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}

	// 群信息详情
	public void getGroupDetail(String group, final APIMethodListener listener) {
		url = HttpParams.getGChatGroupDetail(AppConstants.apiBaseUrl + RequestMethod.gchat_getGroupDetail, group);
		// Explicit GET in which the single group identifier travels inside the URL that HttpParams
		// builds.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
						if (jsonStauts.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}

	// 修改群信息：
	public void updateGroupInfo(String group_id, String group_name, String desc, final APIMethodListener listener) {
		// The constant used here holds the path gchat/edit, so group info changes are posted
		// there.
		params = HttpParams.gchatGroupinfo(group_id, group_name, desc);
		String url = AppConstants.apiBaseUrl + RequestMethod.gchat_groupInfo;
		StringPostRequest stringRequest = new StringPostRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
						if (jsonStauts.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}

	// 退出群
	public void gchatOut(String ent_id, String user_ids, String g_id, final APIMethodListener listener) {
		// user_ids is forwarded as one string, so how several ids are joined is decided by the
		// caller and HttpParams, not here.
		url = HttpParams.getGChatOut(AppConstants.apiBaseUrl + RequestMethod.gchat_out, ent_id, user_ids, g_id);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				if (jsonString != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(jsonString);
					if (jsonObj != null) {
						JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
						if (jsonStauts.getStatus_code() == 0) {
							listener.onSuccessful(jsonString);
							return;
						}
					}
				}
				listener.onFail(jsonString);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				listener.onError(CommonUtils.getErrorMessage(error));
			}
		});
		mQueue.add(stringRequest);
	}
}
