/*
 * Parses a JSON array of user records into a list of UserInfo objects, not group objects. It
 * copies seven string keys into each: nick_name, user_name, user_id, ent_id, avatar,
 * global_user_id and user_identity.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JYGroupInfoList implements Serializable {

	private static final long serialVersionUID = 1L;


	private ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();

	public JYGroupInfoList() {
	}

	public JYGroupInfoList(JSONArray json,Context context) {

		// A null array leaves the list empty rather than null.
		if (json == null) {
			return;
		}
		for (int i = 0; i < json.length(); i++) {
			try {
				UserInfo userinfo = new UserInfo();
				// Each key repeats getJSONObject(i). If the element is not an object, the first
				// call throws, the whole element is skipped and the loop goes on. Missing keys
				// become empty strings.
				String nickName = json.getJSONObject(i).optString("nick_name");
				String name = json.getJSONObject(i).optString("user_name");
				String accountName = json.getJSONObject(i).optString("user_id");
				String entId = json.getJSONObject(i).optString("ent_id");
				String icon = json.getJSONObject(i).optString("avatar");
				String globalId =json.getJSONObject(i).optString("global_user_id");
				String identity = json.getJSONObject(i).optString("user_identity");
				userinfo.setNick_name(nickName);
				userinfo.setName(name);
				userinfo.setUser_id(accountName);
				userinfo.setEnt_id(entId);
				userinfo.setAvatar(icon);
				userinfo.setGlobal_user_id(globalId);
				userinfo.setUser_identity(identity);
				userInfoList.add(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public ArrayList<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	/**
	 * Replaces the list by reference, without copying.
	 */
	public void setUserInfoList(ArrayList<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}	

}
