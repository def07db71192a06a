/*
 * Plain mutable holder of one member's identifiers, names and avatar, all strings that stay null
 * until a setter fills them.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;

/**
 * 群成员: one member of a group chat as gchat/getUserInfoByGGId lists it (JYGroupInfoList).
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * nick_name and name are separate fields; nothing here falls back from one to the other.
	 */
	private String nick_name;
	private String name;
	private String user_id;
	private String ent_id;
	private String avatar;
	private String global_user_id;
	private String user_identity;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setEnt_id(String ent_id) {
		this.ent_id = ent_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGlobal_user_id() {
		return global_user_id;
	}

	public void setGlobal_user_id(String global_user_id) {
		this.global_user_id = global_user_id;
	}

	public String getUser_identity() {
		return user_identity;
	}

	public void setUser_identity(String user_identity) {
		this.user_identity = user_identity;
	}
}
