package com.cn.tc.client.eetopin_merchant.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Chat message row stored through ORMLite. It is Serializable so sendSysMessage can put it into an
 * Intent extra.
 */
public class ChatHistoryData implements Cloneable,Serializable{

	private static final long serialVersionUID = -607439315358884569L;

	/**
	 * Shallow copy, so the String fields are shared between the copy and the original. The class
	 * implements Cloneable, so the catch branch cannot run and the result is never null.
	 */
	public ChatHistoryData clone() {
		ChatHistoryData o = null;
		try{
			o = (ChatHistoryData)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}

	    return o;
	}

	/**
	 * pkg_id is the primary key, so two messages with the same packet id map to the same row.
	 */
	@DatabaseField(id = true,columnName="pkg_id")
	String pkgId;
	@DatabaseField(columnName="ent_id")
	String entId="";
	@DatabaseField(columnName="from_jid")
	String fromJid="";
	@DatabaseField(columnName="to_jid")
	String toJid="";
	/**
	 * The column keeps this spelling. Renaming it changes the table schema that existing rows were
	 * stored under.
	 */
	@DatabaseField(columnName="froup_from")
	String groupFrom="";
	@DatabaseField(columnName="body")
	String body="";
	@DatabaseField(columnName="msg_type")
	int msgType;
	@DatabaseField(columnName="avatar_path")
	String avatarPath="";
	@DatabaseField(columnName="nick_name")
	String nickName="";
	@DatabaseField(columnName="send_state")
	int sendState;
	@DatabaseField(columnName="send_time")
	long sendTime;
	@DatabaseField(columnName="save_time")
	long saveTime;
	@DatabaseField(columnName="chat_type")
	int chatType;
	/**
	 * With no columnName, ORMLite uses the field name as the column name.
	 */
	@DatabaseField
	String atlist_globalid="";
	/**
	 * groupname and the fields below are not persisted. A row loaded from the database has them
	 * back at their defaults: null, -1 and false.
	 */
	String groupname;
	
	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getAtlist_globalid() {
		return atlist_globalid;
	}

	public void setAtlist_globalid(String atlist_globalid) {
		this.atlist_globalid = atlist_globalid;
	}

	int grouptype = -1;	
	boolean show_playing=false;
	boolean show_time=false;

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public boolean isShow_playing() {
		return show_playing;
	}

	public void setShow_playing(boolean show_playing) {
		this.show_playing = show_playing;
	}

	public boolean isShow_time() {
		return show_time;
	}

	public void setShow_time(boolean show_time) {
		this.show_time = show_time;
	}



	public String getPkgId() {
		return pkgId;
	}
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	public String getEntId() {
		return entId;
	}
	public void setEntId(String entId) {
		this.entId = entId;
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
	public String getGroupFrom() {
		return groupFrom;
	}
	public void setGroupFrom(String groupFrom) {
		this.groupFrom = groupFrom;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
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
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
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

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}



}
