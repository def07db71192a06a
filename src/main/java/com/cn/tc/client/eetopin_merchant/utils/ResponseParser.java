/*
 * Extracts the standard parts of a server JSON response: the status code and message under
 * "status", the paging counts under "page_info", and the payload under "bizobj" as either an
 * object or an array. A missing key is caught and leaves a default or null value instead of
 * throwing.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public static JSONStatus parseStatus(JSONObject obj) { // 解析status
		
		JSONStatus status = new JSONStatus();
		if (obj == null) {
			return status;
		}
		
		int error_code = -1 ; 
		String error_msg = "" ;
		try {
			// org.json throws instead of returning null for a missing key, so a response without
			// status keeps error_code -1 and an empty message. If only error_msg is missing, the
			// code read just before it is kept.
			JSONObject statusObj = obj.getJSONObject("status");
			if( statusObj != null){
				error_code = statusObj.getInt("error_code");
				error_msg = statusObj.getString("error_msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		status.setStatus_code(error_code);
		status.setError_msg(error_msg);
				
		return status; 
	}

	public static JSONPage parsePage(JSONObject obj) { // 解析page
		JSONPage page = new JSONPage();

		if (obj == null) {
			return page;
		}
		
		try {
			JSONObject pageObj = obj.getJSONObject("page_info");
			if( pageObj != null){
				// Keys are read in order, and the first missing one ends the block, leaving that
				// field and the ones after it unset. A non-numeric value throws
				// NumberFormatException, which is not caught here.
				if( !TextUtils.isEmpty(pageObj.getString("total_pages")) ){
					page.setTotal_pages(Integer.parseInt(pageObj.getString("total_pages")));
				}
				
				if( !TextUtils.isEmpty(pageObj.getString("total_items")) ){
					page.setTotal_items(Integer.parseInt(pageObj.getString("total_items")));
				}
				
				if( !TextUtils.isEmpty(pageObj.getString("page_size")) ){
					page.setPage_size(Integer.parseInt(pageObj.getString("page_size")));
				}
				
				if( !TextUtils.isEmpty(pageObj.getString("cur_page")) ){
					page.setCur_page(Integer.parseInt(pageObj.getString("cur_page")));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

	public static JSONObject getBizObject(JSONObject obj) {
		JSONObject bizobj= null;
		
		try {
				// Expects a non-null obj. A missing bizobj, or one that is not an object, yields
				// null.
				bizobj = obj.getJSONObject("bizobj");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bizobj;
	}

	public static JSONArray getBizArray(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		JSONArray jsonArray = null;
		try {
			jsonArray = obj.getJSONArray("bizobj");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

}
