package com.cn.tc.client.eetopin_merchant.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A shop goods entry that a dynamic can be bound to. goods_img is a comma-separated list of image
 * URLs. An empty item (no goods bound) has empty fields.
 */
public class GoodsItem implements Serializable {
	/**
	 * Empty-string defaults mean the no-argument "no goods bound" item never returns null.
	 */
	private String goods_id = "";
	private String goods_url = "";
	private String goods_img = "";
	private String goods_name = "";
	private String price = "";
	private String bonus = "";

	public GoodsItem() {
	}

	/**
	 * optString turns missing keys into "", so a parsed item has no null fields either.
	 */
	public GoodsItem(JSONObject json) {
		goods_id = json.optString("goods_id");
		goods_url = json.optString("goods_url");
		goods_img = json.optString("goods_img");
		goods_name = json.optString("goods_name");
		price = json.optString("price");
		bonus = json.optString("bonus");
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_url() {
		return goods_url;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getPrice() {
		return price;
	}

	public String getBonus() {
		return bonus;
	}
}
