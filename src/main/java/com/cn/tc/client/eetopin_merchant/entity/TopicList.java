package com.cn.tc.client.eetopin_merchant.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A page of notices (type 0, Topic.NOTICE) or topics (type 1, Topic.TOPIC) from the server's biz
 * array; each Topic is marked with the type, which its JSON constructor leaves unset.
 */
public class TopicList {

	private List<Topic> list = new ArrayList<Topic>();

	public TopicList(JSONArray array, int isTopicOrNotice) throws JSONException {
		// A null array gives an empty list.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on any element that is not an object, so one bad element fails
			// the whole page.
			Topic topic = new Topic(array.getJSONObject(i), isTopicOrNotice);
			topic.setIsTopicOrNotice(isTopicOrNotice);
			list.add(topic);
		}
	}

	public List<Topic> getList() {
		return list;
	}
}
