/*
 * Holds one comment on a topic, filled either through the setters or by the JSON constructor. The
 * constructor reads every field with optString, so a missing key gives an empty string rather than
 * null. It also builds picUrlList from the images string. After that, the list and the images
 * field change only through their own setters.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TopicComment implements Serializable {

    private String cmt_id;
    private String topic_id;
    private String user_id;
    private String username;
    private String content;
    private String images;
    private String to_user_id;
    private String to_user_name;
    private String is_del;
    private String del_user_id;
    private String gmt_create;
    private String avatar;
    private ArrayList<ImageItem> picUrlList;

    public TopicComment() {
    }

    /**
     * With a null jsonObject every field stays null, picUrlList included, just as with the
     * no-argument constructor, so callers of getPicUrlList must allow for null.
     */
    public TopicComment(JSONObject jsonObject) {
        if (jsonObject != null) {
            cmt_id = jsonObject.optString("cmt_id");
            topic_id = jsonObject.optString("topic_id");
            user_id = jsonObject.optString("user_id");
            // The JSON key is "user_name", while the field and its accessors use username.
            username = jsonObject.optString("user_name");
            content = jsonObject.optString("content");
            images = jsonObject.optString("images");
            to_user_id = jsonObject.optString("to_user_id");
            to_user_name = jsonObject.optString("to_user_name");
            is_del = jsonObject.optString("is_del");
            del_user_id = jsonObject.optString("del_user_id");
            gmt_create = jsonObject.optString("gmt_create");
            avatar = jsonObject.optString("avatar");
            // A fresh list is made on every parse, so an empty or missing images value leaves an
            // empty list rather than null.
            picUrlList = new ArrayList<>();
            // The whole images string becomes the path of a single ImageItem and is never split.
            // For example, images "a.jpg" yields a list of one item with imagePath "a.jpg", and ""
            // yields an empty list.
            if (!TextUtils.isEmpty(images)) {
                ImageItem item = new ImageItem();
                item.imagePath = images;
                picUrlList.add(item);
            }
        }
    }

    public String getCmt_id() {
        return cmt_id;
    }

    public void setCmt_id(String cmt_id) {
        this.cmt_id = cmt_id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public void setTo_user_name(String to_user_name) {
        this.to_user_name = to_user_name;
    }

    public ArrayList<ImageItem> getPicUrlList() {
        return picUrlList;
    }

    public void setPicUrlList(ArrayList<ImageItem> picUrlList) {
        this.picUrlList = picUrlList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    /**
     * Setting images does not rebuild picUrlList, so after this call the two can disagree unless
     * setPicUrlList is also called.
     */
    public void setImages(String images) {
        this.images = images;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getIs_del() {
        return is_del;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public String getDel_user_id() {
        return del_user_id;
    }

    public void setDel_user_id(String del_user_id) {
        this.del_user_id = del_user_id;
    }

    public String getGmt_create() {
        return gmt_create;
    }

    public void setGmt_create(String gmt_create) {
        this.gmt_create = gmt_create;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
