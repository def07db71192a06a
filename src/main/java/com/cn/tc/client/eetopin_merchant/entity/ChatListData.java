package com.cn.tc.client.eetopin_merchant.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One conversation entry in the chat list, stored through ORMLite.
 */
public class ChatListData implements Serializable {
	private static final long serialVersionUID = -1354059937506075193L;
	/**
	 * The database assigns the id on insert, so it stays 0 until the row is created.
	 */
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Stored in the ent_id column, but accessed through the endId accessors.
	 */
	@DatabaseField(columnName="ent_id")
	String endId;
	@DatabaseField(columnName="from_jid")
	String fromJid;
	@DatabaseField(columnName="to_jid")
	String toJid;
	@DatabaseField(columnName="body")
	String msgContent;
	@DatabaseField(columnName="nick_name")
	String nickName;
	@DatabaseField(columnName="avatar_path")
	String avatarPath; 
	@DatabaseField(columnName="save_time")
	long saveTime;
	@DatabaseField(columnName="send_time")
	long sendTime;
	 
	@DatabaseField(columnName="shop_vip_state")
	int shop_vip_state=-1;
	@DatabaseField(columnName="grouptype")
	int grouptype=-1;
	/**
	 * No columnName is given, so the column is named after the field.
	 */
	@DatabaseField
	boolean atflag=false;
	/**
	 * Not persisted, so the count is 0 on every object loaded from the database.
	 */
	int newCount=0;
	@DatabaseField
	String global_user_id;
	
	public String getGlobal_user_id() {
		return global_user_id;
	}
	public void setGlobal_user_id(String global_user_id) {
		this.global_user_id = global_user_id;
	}
 
	/**
	 * ORMLite builds rows through this no-argument constructor. endId starts as "" while the other
	 * strings stay null.
	 */
	public ChatListData(){
		super();
		atflag=false;
		shop_vip_state=-1;
		grouptype=-1;
		endId="";
	}
	
 
	public String getEndId() {
		return endId;
	}
	public void setEndId(String endId) {
		this.endId = endId;
	}
 
	public String getFromJid() {
		return fromJid;
	}
	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}
	public String getToJid() {
		return toJid;
	}
	public void setToJid(String toJid) {
		this.toJid = toJid;
	}
	public String getAvatarPath() {
		return avatarPath;
	}
	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public long getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public int getNewCount() {
		return newCount;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getGrouptype() {
		return grouptype;
	}
	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}
	public int getShop_vip_state() {
		return shop_vip_state;
	}
	public void setShop_vip_state(int shop_vip_state) {
		this.shop_vip_state = shop_vip_state;
	}

	public boolean isAtflag() {
		return atflag;
	}
	public void setAtflag(boolean atflag) {
		this.atflag = atflag;
	}


	
	
}
