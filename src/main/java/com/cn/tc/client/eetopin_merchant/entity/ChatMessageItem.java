/*
 * Represents one chat message as an ORMLite row: sender and receiver ids, sender name and avatar,
 * group sender fields, body, type codes, send time and send state. The constructor tags each new
 * message with the signed-in account name from shared preferences. show_time and show_playing
 * carry no annotation, so they hold only view state that is lost when the row is reloaded. clone
 * gives a field-by-field copy when a second message object with the same contents is needed.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChatMessageItem implements Serializable, Cloneable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String curr_account;
	@DatabaseField
	private String msg_id;
	@DatabaseField
	private String from_id;
	@DatabaseField
	private String to_id;
	@DatabaseField
	private String from_name;
	@DatabaseField
	private String from_head_avater;
	@DatabaseField
	private String to_ent_id;
	@DatabaseField
	private String group_from_id;
	@DatabaseField
	private String group_from_name;
	@DatabaseField
	private String body;
	@DatabaseField
	private int chat_type;
	@DatabaseField
	private int message_type;
	@DatabaseField
	private long send_time;
	@DatabaseField
	private int send_state;
	@DatabaseField
	private int layout_type;

	private boolean show_time = false;
	private boolean show_playing = false;

	public ChatMessageItem() {
		// Requires EETOPINApplication.sharedPrefs to be set before construction; ORMLite also uses
		// this constructor when reading rows and then overwrites curr_account with the stored
		// value, and a missing userName key gives an empty string.
		setCurr_account(EETOPINApplication.sharedPrefs.getString("userName", ""));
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

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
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

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getLayout_type() {
		return layout_type;
	}

	public void setLayout_type(int layout_type) {
		this.layout_type = layout_type;
	}

	public int getSend_state() {
		return send_state;
	}

	public void setSend_state(int send_state) {
		this.send_state = send_state;
	}

	public long getSend_time() {
		return send_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}

	public boolean isShow_time() {
		return show_time;
	}

	public void setShow_time(boolean show_date) {
		this.show_time = show_date;
	}

	public boolean isShow_playing() {
		return show_playing;
	}

	public void setShow_playing(boolean show_playing) {
		this.show_playing = show_playing;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public String getFrom_head_avater() {
		return from_head_avater;
	}

	public void setFrom_head_avater(String from_head_avater) {
		this.from_head_avater = from_head_avater;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTo_ent_id() {
		return to_ent_id;
	}

	public void setTo_ent_id(String to_ent_id) {
		this.to_ent_id = to_ent_id;
	}

	@Override
	public ChatMessageItem clone() {
		ChatMessageItem it = null;
		try {
			it = (ChatMessageItem) super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return it;
	}
}
