/*
 * Holds one summary row for a chat, persisted through ORMLite: the peer's id, name, avatar and
 * enterprise id, the last body, a VIP state and an update time, with id generated by the database.
 * The constructor stamps each row with the signed-in account name from shared preferences, so rows
 * of different accounts sharing one table can be told apart by curr_account. new_count has no
 * column and lives only in memory.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChatLatestItem implements Serializable {
	/**
	 * Left at 0 until ORMLite inserts the row and fills in the generated key.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String curr_account;
	@DatabaseField
	private String from_id;
	@DatabaseField
	private String to_id;
	@DatabaseField
	private String to_name;
	@DatabaseField
	private String to_head_avater;
	@DatabaseField
	private int chat_type;
	@DatabaseField
	private String to_ent_id;
	@DatabaseField
	private String body;
	/**
	 * Defaults to -1, not 0, so a row created without calling setVip_state keeps -1.
	 */
	@DatabaseField
	private int vip_state = -1;
	@DatabaseField
	private long update_time;
	/**
	 * No DatabaseField annotation, so this count is never written to the table and reads back as 0
	 * after every load.
	 */
	private int new_count = 0;

	public ChatLatestItem() {
		// EETOPINApplication.sharedPrefs must be set before any instance is built, including those
		// ORMLite creates through this no-arg constructor when reading rows; for those, the stored
		// curr_account column then overwrites this value. A missing userName key yields an empty
		// string.
		setCurr_account(EETOPINApplication.sharedPrefs.getString("userName", ""));
	}

	public void update(ChatLatestItem item) {

	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}

	public String getTo_head_avater() {
		return to_head_avater;
	}

	public void setTo_head_avater(String to_head_avater) {
		this.to_head_avater = to_head_avater;
	}

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public String getTo_ent_id() {
		return to_ent_id;
	}

	public void setTo_ent_id(String to_ent_id) {
		this.to_ent_id = to_ent_id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String msg_body) {
		this.body = msg_body;
	}

	public int getVip_state() {
		return vip_state;
	}

	public void setVip_state(int vip_state) {
		this.vip_state = vip_state;
	}

	public int getNew_count() {
		return new_count;
	}

	public void setNew_count(int new_count) {
		this.new_count = new_count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCurr_account() {
		return curr_account;
	}

	public void setCurr_account(String curr_account) {
		this.curr_account = curr_account;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
}
