package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of a topic. Serializable because Topic holds it and Topic travels in Intents.
 * Elements of the array that are not objects are skipped.
 */
public class TopicCommentList implements Serializable {

	/**
	 * A fixed id keeps saved Topics readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private List<TopicComment> commentList = new ArrayList<TopicComment>();

	public TopicCommentList() {
	}

	public TopicCommentList(JSONArray array) {
		// A null array gives an empty list, never null.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for elements that are not objects, and those are skipped.
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				commentList.add(new TopicComment(object));
			}
		}
	}

	public List<TopicComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<TopicComment> commentList) {
		this.commentList = commentList;
	}
}
