/*
 * Persistent record of the latest message in one conversation, stored through ORMLite. Each
 * annotated field is a column, and id is generated by the database on insert. new_count has no
 * annotation, so it is never stored and reads back as 0. The no-argument constructor, which
 * ORMLite also uses when loading rows, calls EETOPINApplication.c.a with the key userName and
 * stores the result in curr_account. A loaded row then overwrites that field with its stored
 * value. ChatListAdapter reads the name, avatar, body, time and unread count to draw one row.
 */
package com.tencent.qcloud.chat.utils;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChatLatestItem implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;// 序号，索引值
    @DatabaseField
    private String curr_account;// 当前自己的账号

    @DatabaseField
    private String from_id;// 自己

    @DatabaseField
    private String to_id;// 好友id

    @DatabaseField
    private String to_name;// 好友name

    @DatabaseField
    private String to_head_avater;// 好友头像

    @DatabaseField
    private int chat_type;// 聊天好友

    @DatabaseField
    private String to_ent_id;// 聊天ent_id

    @DatabaseField
    private String body;// 聊天内容

    /**
     * ChatListAdapter hides the time when this is 0 or less, as it is by default.
     */
    @DatabaseField
    private long update_time;

    /**
     * Stays -1 unless a value is set or loaded.
     */
    @DatabaseField
    private int vip_state = -1;

    /**
     * Unread count for ChatListAdapter, which hides the badge at 0 or below.
     */
    private int new_count = 0;

    public ChatLatestItem() {
        setCurr_account(EETOPINApplication.c.a("userName",""));
    }

    public String getFrom_id(){
        return from_id;
    }
    public void setFrom_id(String value){
        from_id=value;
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

    public void setBody(String body) {
        this.body = body;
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

    public void update(ChatLatestItem item){

    }
}
