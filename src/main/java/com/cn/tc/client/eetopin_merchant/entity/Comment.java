/*
 * Models one comment on an entity, parsed from a JSON object with its author, reply target,
 * content, creation time and attached image paths. Most fields can be reached both directly, as
 * public fields, and through getters and setters; the reply name, creation time, image list and
 * comment type are private. commentType is never read from JSON and changes only through its
 * setter.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable {
    public String comment_id;
    public String user_id;
    public String ent_id;
    public String entity_id;
    public String entity_type;
    public String reply_user_id;
    public String content;
    public String op_user_id;
    public String user_head_image;
    private String reply_user_name;
    private String gmt_create;
    /**
     * Non-null after the JSON constructor with a non-null object; null after the no-arg
     * constructor or when a null object is passed.
     */
    private ArrayList<ImageItem> picUrlList;
    private int commentType;

    public Comment() {

    }

    /**
     * A null object is accepted and leaves every field at its default: null for references and 0
     * for commentType.
     */
    public Comment(JSONObject object) {
        if (object != null) {
            comment_id = object.optString("c_id");
            user_id = object.optString("user_id");
            ent_id = object.optString("ent_id");
            entity_id = object.optString("entity_id");
            entity_type = object.optString("entity_type");
            reply_user_id = object.optString("reply_user_id");
            // The placeholder name is used only when the name key is absent; a present key is
            // copied through optString even when its value is empty.
            if (object.has("name")) {
                reply_user_name = object.optString("name");
            } else {
                reply_user_name = "来自火星";
            }
            content = object.optString("content");
            op_user_id = object.optString("op_user_id");
            user_head_image = object.optString("avatar_path");
            // optLong yields 0 for a missing or unparsable value, and the number is turned into
            // its decimal text, e.g. 1234 becomes "1234" and a missing key becomes "0".
            gmt_create = object.optLong("gmt_create") + "";
            // A missing imgs key gives null and so an empty list; each array element becomes one
            // ImageItem whose imagePath is the element's text form.
            JSONArray array = object.optJSONArray("imgs");
            picUrlList = new ArrayList<ImageItem>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ImageItem item = new ImageItem();
                    item.imagePath = array.optString(i);
                    picUrlList.add(item);
                }
            }
        }
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEnt_id() {
        return ent_id;
    }

    public void setEnt_id(String ent_id) {
        this.ent_id = ent_id;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public String getReply_user_name() {
        return reply_user_name;
    }

    public void setReply_user_name(String reply_user_name) {
        this.reply_user_name = reply_user_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOp_user_id() {
        return op_user_id;
    }

    public void setOp_user_id(String op_user_id) {
        this.op_user_id = op_user_id;
    }

    public String getUser_head_image() {
        return user_head_image;
    }

    public void setUser_head_image(String user_head_image) {
        this.user_head_image = user_head_image;
    }

    public String getGmt_create() {
        return gmt_create;
    }

    public void setGmt_create(String gmt_create) {
        this.gmt_create = gmt_create;
    }

    public ArrayList<ImageItem> getPicUrlList() {
        return picUrlList;
    }

    public void setPicUrlList(ArrayList<ImageItem> picUrlList) {
        this.picUrlList = picUrlList;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
