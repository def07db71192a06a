/*
 * Builds request parameters for the app's server calls. Each builder starts a fresh HashMap and,
 * in most cases, first fills it with the app version and stored credentials through
 * getCommonParams, then adds its own keys. Builders that return a map hand it to the caller for
 * sending. Builders that take a url pass the map to getURL, which turns it into a query string.
 * Because getCommonParams runs first, a later put with the same key replaces a shared value. Many
 * optional keys are added only when their value is non-empty, or for paging only when positive, so
 * the server sees them absent rather than blank.
 */
package com.cn.tc.client.eetopin_merchant.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HttpParams {
	private static final String TAG = "HttpParams------";

	/**
	 * 从SharedPref中获取的公共参数
	 * @param params
	 */
	public static void getCommonParams(HashMap<String, String> params) {
		// A null map is skipped without error, so the caller gets no shared keys.
		if (params != null) {
			params.put("version", AppConstants.appVersion);
			// The account name is read from the preference key "userName" and falls back to an
			// empty string when nothing is stored.
			params.put("user_account", SharedPrefs.getInstance(
					EETOPINApplication.getInstance()).getString(
					"userName", ""));
			// The stored password is never sent as it is stored; only the MD5 digest of the stored
			// value is put under "password".
			params.put(
					"password",
					CommonUtils.md5(SharedPrefs.getInstance(
							EETOPINApplication.getInstance())
							.getString(
									"password", "")));
		}
	}

	/**
	 * Joins the url and each entry as key=value pairs after a "?". Example: url "base" with map
	 * {a=1} builds "base?a=1&", and the trailing "&" is cut to give "base?a=1". An empty map gives
	 * "base?", and the cut then returns just "base".
	 */
	public static String getURL(String url, HashMap<String, String> map) {
		if (url != null && map != null) {
			StringBuffer s = new StringBuffer(url);
			s.append("?");
			// Pairs come out in HashMap iteration order, not in the order the builders put them.
			Iterator<String> i = map.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next().toString();
				// Values are appended as they are, so a null value shows up as the text "null" in
				// the query.
				s.append(key).append("=").append(map.get(key)).append("&");
			}
			String str = s.toString();
			return str.substring(0, str.length() - 1);
		}
		// A null url or null map yields an empty string rather than an exception.
		return "";
	}

	/**
	 * Unlike the other builders, this one skips getCommonParams, so the account and password are
	 * exactly the arguments given and the password is not hashed here.
	 */
	public static HashMap<String, String> getLoginParams(String user_account,
			String password, String user_token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", AppConstants.appVersion);
		params.put("user_account", user_account);
		params.put("password", password);
		params.put("sys_type", "1");
		params.put("user_token", user_token);
		params.put("personal_info", "1");
		return params;
	}
	
	/**
	 * 修改自己的留言板
	 * @param ent_id
	 * @param user_id
	 * @param remark
	 * @return
	 */
	public static HashMap<String, String> getUpdateDesParams(String ent_id,
			int user_id,String remark){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		// The int id becomes text by string concatenation, for example 42 becomes "42".
		params.put("user_id", user_id + "");
		params.put("remark", remark);
		return params;
	}
	
	/**
	 * 会员股根据插件id判断是否开通会员股插件
	 * @param url
	 * @param ent_id
	 * @param global_user_id
	 * @return
	 */
	public static String getVipStateUrl(String url, String ent_id,
			String global_user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("global_user_id", global_user_id);
		return getURL(url, params);
	}
	
	/**
	 * 通过插件id判断当前是否已经开通该插件
	 * @param url
	 * @param user_id
	 * @param ent_id
	 * @return
	 */
	public static String getServiceState(String url,String user_id,String ent_id){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		// A null or empty ent_id leaves the key out entirely, so the request carries only user_id
		// and the shared keys.
		if (!TextUtils.isEmpty(ent_id)) {
			params.put("ent_id", ent_id);
		}
		return getURL(url,params);
	}

	public static String getServiceList(String url, String ent_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		return getURL(url, params);
	}

	public static String getUserDataUrl(String url, String ent_id, int user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id + "");
		return getURL(url, params);
	}

	
	/**
	 * 仅用于发布新的公告
	 * @param ent_id
	 * @param title
	 * @param content
	 * @return
	 */
	public static HashMap<String, String> postNotice(String ent_id,String title,String content){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("title", title);
		params.put("content", content);
		return params;
	}
	
	/**
	 * 查询客户
	 * @param ent_id
	 * @param global_user_id
	 * @param keyword
	 * @param order_by
	 * @param condition
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static HashMap<String, String> queryCustomersParams(String ent_id,String global_user_id,String keyword,String order_by,String condition,String page,String pagesize){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("global_user_id", global_user_id);
		params.put("keyword", keyword);
		params.put("order_by", order_by);
		params.put("condition", condition);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return params;
	}

	public static HashMap<String, String> postTopic(String ent_id,
			String global_user_id, String title, String content, String image) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("global_user_id", global_user_id);
		params.put("title", title);
		params.put("content", content);
		params.put("img", image);
		return params;
	}
	
	/**
	 * @param user_id
	 * @param ent_id
	 * @param topic_id
	 * @param is_hide
	 * @return
	 */
	public static HashMap<String, String> hideTopic(String user_id,
			String ent_id, String topic_id,String is_hide) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		params.put("ent_id", ent_id);
		params.put("topic_id", topic_id);
		params.put("is_hide", is_hide);
		return params;
	}

	// type 1 上传图片(jpg)，2 上传视频(mp4)
	public static HashMap<String, String> getIMUploadParams(int type,
			String global_user_id, String global_ent_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("global_user_id", global_user_id);
		params.put("global_ent_id", global_ent_id);
		// Type 1 sends "jpg" and type 2 sends "mp4". Any other type leaves file_type out of the
		// map.
		if (type == 1) {
			params.put("file_type", "jpg");
		} else if (type == 2) {
			params.put("file_type", "mp4");
		}
		return params;
	}

	/**
	 * 上传头像的参数<br>
	 * user_id 总平台用户ID<br>
	 * ent_id 企业ID
	 * 
	 * @param user_id
	 * @param ent_id
	 * @return
	 */
	public static HashMap<String, String> getImageUploadParams(String user_id,
			String ent_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		params.put("ent_id", ent_id);
		return params;
	}

	/**
	 * Returns a map of file parts rather than text fields. It holds the single key "file" only
	 * when an image item was given and decoded to a bitmap; otherwise the map is empty.
	 */
	public static HashMap<String, File> getImageFileParams(ImageItem imageItem) {
		HashMap<String, File> params = new HashMap<String, File>();
		if (imageItem != null) {
			Bitmap bp = ImageUtils.decodeRotatedBitmap(imageItem, 300);
			if (bp != null) {
				// The file name is the current time in milliseconds plus ".jpg" inside
				// AppConstants.saveDir, so two calls in the same millisecond would target the same
				// path.
				File file = ImageUtils.saveBitmapAsJpeg(bp,
						AppConstants.saveDir + System.currentTimeMillis()
								+ ".jpg");
				// The bitmap is recycled only after it has been written, because saving needs its
				// pixels; it must not be used after this line.
				bp.recycle();
				params.put("file", file);
			}
		}
		return params;
	}

	public static String getTopicCommentParamsUrl(String url,
			String topic_id, int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("topic_id", topic_id);
		params.put("page", page + "");
		return getURL(url, params);
	}

	/**
	 * @param w_id
	 * @param parent_id
	 * @param root_id
	 * @param ent_id
	 * @param user_id
	 * @param content
	 * @param reply_user_id
	 * @param toid
	 * @param is_send
	 * @param commentImageUrlList
	 * @return
	 */
	public static HashMap<String, String> getCommentParamsNew(String w_id,
			String parent_id,
			 String root_id,
			 String ent_id,
			 String user_id,
			 String content,
			 String reply_user_id,
			 String toid,
			 String is_send,
			ArrayList<String> commentImageUrlList) {
		// Optional ids (parent_id, root_id, reply_user_id, toid) are added only when non-empty,
		// while w_id, ent_id, user_id, content and is_send are always put even when null.
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("w_id", w_id);
		if(!TextUtils.isEmpty(parent_id)){
			params.put("parent_id", parent_id);
		}
		if(!TextUtils.isEmpty(root_id)){
			params.put("root_id", root_id);
		}
		params.put("ent_id", ent_id);
		
		params.put("user_id", user_id);
		params.put("content", content);
		if(!TextUtils.isEmpty(reply_user_id)){
			params.put("reply_user_id", reply_user_id);
		}
		if(!TextUtils.isEmpty(toid)){
			params.put("toid", toid);
		}
		params.put("is_send", is_send);
		// The image list must not be null, since size() is called on it. An empty list adds no
		// "imgs" key.
		if (commentImageUrlList.size() > 0) {
			StringBuffer imgBuffer = new StringBuffer();
			imgBuffer.append("[");
			for (String item : commentImageUrlList) {
				imgBuffer.append("\"");
				imgBuffer.append(item);
				imgBuffer.append("\"");
				imgBuffer.append(",");
			}
			// Builds a JSON-style array of strings. Example: items x and y give the text ["x","y",
			// and removing the last comma and appending "]" gives ["x","y"].
			String images = imgBuffer.substring(0, imgBuffer.length() - 1);
			images = images + "]";
			params.put("imgs", images);
		}

		return params;
	}
	
	/**
	 * 
	 * @param topic_id
	 * @param user_id
	 * @param to_user_id
	 * @param content
	 * @param user_name
	 * @param commentImageUrlList
	 * @return
	 */
	public static HashMap<String, String> getTopicCommentParams(
			String topic_id, String user_id, String to_user_id,
			String content, String user_name,
			ArrayList<String> commentImageUrlList) {
		// Same comment shape as getCommentParamsNew, but keyed by topic. to_user_id is optional,
		// and the image array goes under "image" instead of "imgs".
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("topic_id", topic_id);
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("user_name", user_name);
		if (!TextUtils.isEmpty(to_user_id)) {
			params.put("to_user_id", to_user_id);
		}
		// A null image list throws here. An empty list leaves out the "image" key.
		if (commentImageUrlList.size() > 0) {
			StringBuffer imgBuffer = new StringBuffer();
			imgBuffer.append("[");
			for (String item : commentImageUrlList) {
				imgBuffer.append("\"");
				imgBuffer.append(item);
				imgBuffer.append("\"");
				imgBuffer.append(",");
			}
			String images = imgBuffer.substring(0, imgBuffer.length() - 1);
			images = images + "]";
			params.put("image", images);
		}

		return params;
	}

	// 获取企业员工列表的url
	public static String getComStaffUrl(String url, String ent_id,
			String update_time, String page, String pagesize) {
		// All paging and time values are passed through as strings without checks, so null values
		// appear as "null" once getURL builds the query.
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("update_time", update_time);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return getURL(url, params);
	}

	/**
	 * 获取消息列表
	 * @param url
	 * @param ent_id
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getNoticeListUrl(String url, String ent_id,String page,String pagesize) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return getURL(url, params);
	}

	public static String getNoticeDetailUrl(String url,
			String ent_id, String an_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("an_id", an_id);
		return getURL(url, params);
	}

	public static HashMap<String, String> deleteNotice(String user_id, String ent_id,
			String an_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		params.put("ent_id", ent_id);
		params.put("an_id", an_id);
		return params;
	}

	public static HashMap<String, String> getCreateRoomParams(String ent_id,
			String user_id, String global_user_id, String g_id,
			String nickName, String intro, String is_ent, String is_open,
			String g_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id);
		params.put("global_user_id", global_user_id);
		params.put("g_id", g_id);
		params.put("nick_name", nickName);
		params.put("intro", intro);
		params.put("is_ent", is_ent);
		params.put("is_open", is_open);
		params.put("g_type", g_type);
		return params;
	}

	public static HashMap<String, String> getJoinRoomParams(String ent_id,
			String user_id, String g_id, String message, String user_name,
			String global_user_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id);
		// Missing values are replaced with defaults instead of being omitted: g_id and
		// global_user_id become "0" and user_name becomes an empty string.
		params.put("g_id", TextUtils.isEmpty(g_id) ? "0" : g_id);
		params.put("user_name", TextUtils.isEmpty(user_name) ? "" : user_name);
		params.put("global_user_id", TextUtils.isEmpty(global_user_id) ? "0"
				: global_user_id);
		// The message is put as given with no default, unlike the fields above.
		params.put("message", message);
		return params;
	}

	public static HashMap<String, String> getFeedBackParams(String user_id,
			String ent_id, String content, String user_account,
			String device_num) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		params.put("ent_id", ent_id);
		params.put("content", content);
		// This put replaces the user_account that getCommonParams read from preferences, so the
		// argument wins.
		params.put("user_account", user_account);
		params.put("device_num", device_num);
		return params;
	}

	public static HashMap<String, String> getGChatInMember(String ent_id,
			String g_id, String user_info) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("g_id", g_id);
		params.put("user_info", user_info);
		return params;
	}

	public static String getGChatgGetUserInfoByGGId(String url,
			String ent_id, String user_id,String g_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id);
		params.put("g_id", g_id);
		return getURL(url, params);
	}

	/**
	 * 获取讨论组列表
	 * 
	 * @param url
	 * @param ent_id
	 * @param user_id
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @param search_type
	 * @return
	 */
	public static HashMap<String, String> getGChatUserGroup(String url,
			String ent_id, String user_id, String keyword, String page,
			String pagesize, int search_type) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id);
		// keyword, page and pagesize are sent only when non-empty. search_type is always sent,
		// converted from int to text.
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(page)) {
			params.put("page", page);
		}
		if (!TextUtils.isEmpty(pagesize)) {
			params.put("pagesize", pagesize);
		}
		params.put("search_type", search_type + "");
		return params;
	}

	/**
	 * 讨论组详情
	 * 
	 * @param url
	 * @param g_id
	 * @return
	 */
	public static String getGChatGroupDetail(String url, String g_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("g_id", g_id);
		return getURL(url, params);
	}

	/**
	 * 解散讨论组
	 * 
	 * @param ent_id
	 * @param user_id
	 * @param g_id
	 * @return
	 */
	public static HashMap<String, String> gchatGroupDismiss(String ent_id,
			String user_id, String g_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_id", user_id);
		params.put("g_id", g_id);
		return params;
	}

	public static HashMap<String, String> gchatGroupinfo(
			String g_id, String g_nick, String intro) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("g_id", g_id);
		// The two fields use different tests: an empty g_nick is left out, but an empty intro is
		// still sent; only a null intro is omitted.
		if (!TextUtils.isEmpty(g_nick)) {
			params.put("g_nick", g_nick);
		}
		if (intro != null) {
			params.put("intro", intro);
		}

		return params;
	}

	// 获取关注动态列表
	public static String getUserAttTopicUrl(String url,
			String ent_id, String direction, String timestamp) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		// direction and timestamp are optional and omitted when empty, so the first request can
		// carry just ent_id.
		if (!TextUtils.isEmpty(direction)) {
			params.put("direction", direction);
		}
		if (!TextUtils.isEmpty(timestamp)) {
			params.put("timestamp", timestamp);
		}
		return getURL(url, params);
	}
	
	
	// 获取动态详情
	public static String getTopicDetail(String url,String topicid,String gid) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		// Both ids are optional. If both are empty, the query holds only the shared keys.
		if(!TextUtils.isEmpty(topicid)){
			params.put("topic_id", topicid);
		}
		if(!TextUtils.isEmpty(gid)){
			params.put("g_id", gid);
		}
		return getURL(url, params);
	}

	// remove from group
	public static String getGChatOut(String url, String ent_id,
			String user_ids, String g_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("user_ids", user_ids);// 被踢的user_id列表
		params.put("g_id", g_id);
		return getURL(url, params);
	}
	
	public static String getVersionCheck(String url,String os,String curr_version){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("os", os);// os系统类型
		params.put("curr_version", curr_version);
		return getURL(url, params);
	}
	
	//根据二维码的用户标识符比对用户信息
	public static String getQRCodeCheck(String url,String ent_id,String verify_code){
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("verify_code", verify_code);
		return getURL(url, params);
	}
	
	/**
	 * 小秘书微支付参数
	 * @param ent_id
	 * @param global_user_id
	 * @param amt 支付金额
	 * @param card_no 会员卡号
	 * @param nick_name 收银人昵称
	 * @return
	 */
	public static HashMap<String, String> getPayParams(String ent_id,
			String order_id,
			String global_user_id,
			String user_id,
			String amt,
			String card_no,
			String time,
			String nick_name) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		// order_id, global_user_id and user_id are optional, while amt, card_no, time and
		// nick_name are always put even when null.
		if(!TextUtils.isEmpty(order_id)){
			params.put("order_id", order_id);
		}
		if(!TextUtils.isEmpty(global_user_id)){
			params.put("global_user_id", global_user_id);
		}
		if(!TextUtils.isEmpty(user_id)){
			params.put("user_id", user_id);
		}
		params.put("amt", amt);
		params.put("card_no", card_no);
		params.put("time", time);
		params.put("nick_name", nick_name);
		return params;
	}
	
	public static HashMap<String, String> getCreateOrderParams(String ent_id, String amt){
		HashMap<String, String> map = new HashMap<String, String>();
		getCommonParams(map);
		map.put("ent_id", ent_id);
		map.put("amt", amt);
		return map;
	}
	
	public static HashMap<String, String> getReceivablesListParams(String ent_id, int page, int pagesize){
		HashMap<String, String> map = new HashMap<String, String>();
		getCommonParams(map);
		map.put("ent_id", ent_id);
		// Zero or negative page values leave the key out, so the server's own default applies.
		// Example: page 0 with pagesize 20 sends only pagesize=20.
		if(page > 0){
			map.put("page", page + "");
		}
		if(pagesize > 0){
			map.put("pagesize", pagesize + "");
		}
		return map;
	}
	
	public static String getDynamicListUrl(String url, String ent_id,String page,String pagesize) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return getURL(url, params);
	}
	
	public static HashMap<String, String> getDynamicReleaseParams(String ent_id, String content, List<String> urlList, String goods_id, String goods_url) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		params.put("content", content);
		// Each url gets its own indexed key. Example: two urls become "pics[0]" and "pics[1]". A
		// null list adds no picture keys.
		if(urlList != null){
		    int size = urlList.size();
		    for(int i = 0; i < size; i++){
		    	params.put("pics[" + i + "]", urlList.get(i));
		    }
		}
		// goods_id and goods_url are always put, so a null value is stored as a null map value.
		params.put("goods_id", goods_id);
		params.put("goods_url", goods_url);
		return params;
	}
	
	/**
	 * 查询积分商城转入的商品
	 * @param url
	 * @param ent_id
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getBindGoodsListUrl(String url, String ent_id, int page,int pagesize) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("ent_id", ent_id);
		// Same positive-only rule as getReceivablesListParams, here applied before getURL builds
		// the query.
		if(page > 0){
			params.put("page", page + "");
		}
		if(pagesize > 0){
			params.put("pagesize", pagesize + "");
		}
		return getURL(url, params);
	}
	
	/**
	 * 上传图片的参数
	 * @param user_id
	 * @param ent_id
	 * @param imageItem
	 * @param dir_name
	 * @return
	 */
	public static HashMap<String, String> getImageUploadParams2String(
			String user_id, String ent_id, ImageItem imageItem, String dir_name) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("user_id", user_id);
		params.put("ent_id", ent_id);
		// dir_name is added only when non-empty. The image item argument does not affect the
		// returned map.
		if (!TextUtils.isEmpty(dir_name)) {
			params.put("dir_name", dir_name);
		}
		return params;
	}
	
	/**
	 * 修改密码
	 * @param global_user_id
	 * @param ori_pwd
	 * @param new_pwd
	 * @param confirm_pwd
	 * @return
	 */
	public static HashMap<String, String> getModifyPwdParamsString(
			String global_user_id, String ori_pwd, String new_pwd,
			String confirm_pwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		getCommonParams(params);
		params.put("global_user_id", global_user_id);
		// The old, new and confirmation passwords are sent as given, unlike the shared "password"
		// key, which getCommonParams fills with an MD5 digest of the stored password.
		params.put("ori_pwd", ori_pwd);
		params.put("new_pwd", new_pwd);
		params.put("confirm_pwd", confirm_pwd);
		return params;
	}
	
}
