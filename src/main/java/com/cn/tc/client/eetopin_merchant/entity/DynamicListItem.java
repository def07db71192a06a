package com.cn.tc.client.eetopin_merchant.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品动态: one entry of shop/Dynamic/DynamicList. pics is a comma-separated list of picture URLs
 * (an array from the server is joined the same way); create_time is in seconds, kept as text.
 */
public class DynamicListItem {

	private String content;
	private String pics;
	private String create_time;
	private String goods_url;

	public DynamicListItem(JSONObject json) throws JSONException {
		content = json.optString("content");
		// Either form is accepted. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg"; an empty array gives
		// "".
		JSONArray picArray = json.optJSONArray("pics");
		if (picArray != null) {
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < picArray.length(); i++) {
				if (i > 0) {
					joined.append(",");
				}
				// An element that getString rejects fails the whole item with JSONException.
				joined.append(picArray.getString(i));
			}
			pics = joined.toString();
		} else {
			// A missing key gives "", not null.
			pics = json.optString("pics");
		}
		create_time = json.optString("create_time");
		goods_url = json.optString("goods_url");
	}

	public String getContent() {
		return content;
	}

	public String getPics() {
		return pics;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGoods_url() {
		return goods_url;
	}
}
