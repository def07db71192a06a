/*
 * Holds one group's data, filled either from explicit values or from a JSON object, and turns a
 * JSON array into a list of such groups. The static list builder sends each array element through
 * the JSON constructor, so both paths share one key mapping. Neither constructor fills
 * gmt_modified, is_del or is_open, and they have no setters.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JYGroupInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String g_id;
	private String ent_id;
	private String user_id;
	private String g_nick;

	private String intro;
	private String gmt_create;
	private String gmt_modified;
	private String g_type;
	private String avatar_head;
	private String is_del;
	/**
	 * Keeps "0" only when the JSON constructor gets null. The value constructor overwrites it with
	 * isEnt, and a JSON object lacking is_ent sets it to the empty string that optString returns.
	 */
	private String is_ent="0";
	private String is_open;
	/**
	 * member_num and distance stay 0 when the JSON is null or the key is missing, since optInt
	 * falls back to 0.
	 */
	private int member_num=0;
	private int distance=0;
	
	private String to_global_id;
	private String nick_name;
	
	/**
	 * Maps arguments onto fields by position: accountName becomes user_id, name becomes g_nick,
	 * bgmp becomes intro and icon becomes avatar_head. id and g_type stay null.
	 */
	public JYGroupInfo(String gid,String isEnt, String entId, String accountName, String name,
			String bgmp, String icon) {
		super();
		this.g_id=gid;
		this.ent_id = entId;
		this.user_id = accountName;
		this.g_nick = name;
		this.intro = bgmp;
		this.avatar_head = icon;
		this.is_ent=isEnt;
	}
	public JYGroupInfo(JSONObject json) {

		if(json != null){
			setId(json.optString("id"));
			setGroup_id(json.optString("g_id"));
			setent_id(json.optString("ent_id"));
			setuser_id(json.optString("user_id"));
			setg_nick(json.optString("g_nick"));
			setg_type(json.optString("g_type"));
			setintro(json.optString("intro"));
			setgmt_create(json.optString("gmt_create"));
			// The avatar is read from the key avatar_path but stored in avatar_head.
			setavatar_head(json.optString("avatar_path"));
			setis_ent(json.optString("is_ent"));
			setMember_num(json.optInt("member_num"));
			setDistance(json.optInt("distance"));
			setNick_name(json.optString("nick_name"));
		}
	}

	/**
	 * Returns an empty list, never null, for a null array. An element that is not a JSON object
	 * makes getJSONObject throw; that element is skipped after its stack trace prints. An array of
	 * two objects around a plain string yields two groups.
	 */
	public static ArrayList<JYGroupInfo> JYGroupInfoList(JSONArray json){

		ArrayList<JYGroupInfo> groupInfoList = new ArrayList<JYGroupInfo>();

		if(json != null){

			for(int i = 0; i < json.length(); i++){

				try {
					JYGroupInfo data = new JYGroupInfo(json.getJSONObject(i));
					groupInfoList.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return groupInfoList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup_id() {
		return g_id;
	}

	public void setGroup_id(String group_id) {
		this.g_id = group_id;
	}

	public String getent_id() {
		return ent_id;
	}

	public void setent_id(String ent_id) {
		this.ent_id = ent_id;
	}

	public String getuser_id() {
		return user_id;
	}

	public void setuser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getg_nick() {
		return g_nick;
	}

	public void setg_nick(String g_nick) {
		this.g_nick = g_nick;
	}

	public String getg_type() {
		return g_type;
	}

	public void setg_type(String g_type) {
		this.g_type = g_type;
	}

	public String getintro() {
		return intro;
	}

	public void setintro(String intro) {
		this.intro = intro;
	}

	public String getgmt_create() {
		return gmt_create;
	}

	public void setgmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getavatar_head() {
		return avatar_head;
	}

	public void setavatar_head(String avatar_head) {
		this.avatar_head = avatar_head;
	}

	public String getis_ent() {
		return is_ent;
	}

	public void setis_ent(String is_ent) {
		this.is_ent = is_ent;
	}
	public int getMember_num() {
		return member_num;
	}
	public void setMember_num(int member_num) {
		this.member_num = member_num;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getTo_global_id() {
		return to_global_id;
	}
	public void setTo_global_id(String to_global_id) {
		this.to_global_id = to_global_id;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	
}
