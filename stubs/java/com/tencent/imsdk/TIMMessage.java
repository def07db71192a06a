/* Stand-in for the Tencent IM SDK (imsdk 3.x): a message = a list of elements; sent and received through the
 * IM relay ({"id","sender","receiver","group","time","elems":[...]}). */
package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
	private static final AtomicLong localIds = new AtomicLong();
	private final List<TIMElem> elems = new ArrayList<>();
	String msgId = "local-" + localIds.incrementAndGet();
	String sender = "";
	long time;
	boolean self = true;
	TIMMessageStatus status = TIMMessageStatus.Sending;
	TIMConversation conversation;
	TIMMessageOfflinePushSettings pushSettings;

	public String getMsgId() {
		return msgId;
	}

	public boolean isSelf() {
		return self;
	}

	/** Seconds; 0 until sent or received. */
	public long timestamp() {
		return time;
	}

	public String getSender() {
		return sender;
	}

	public TIMMessageStatus status() {
		return status;
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	public int getElementCount() {
		return elems.size();
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public void addElement(TIMElem elem) {
		elems.add(elem);
	}

	public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
		pushSettings = settings;
	}

	JSONArray toRelay() throws JSONException {
		JSONArray a = new JSONArray();
		for (TIMElem e : elems) a.put(e.toRelay());
		return a;
	}

	static TIMMessage fromRelay(JSONObject j, String me) {
		TIMMessage m = new TIMMessage();
		m.msgId = String.valueOf(j.optLong("id"));
		m.sender = j.optString("sender");
		m.time = j.optLong("time");
		m.self = m.sender.equals(me);
		m.status = TIMMessageStatus.SendSucc;
		boolean group = j.optBoolean("group");
		m.conversation = new TIMConversation(group ? TIMConversationType.Group : TIMConversationType.C2C,
				group || m.self ? j.optString("receiver") : m.sender);
		JSONArray a = j.optJSONArray("elems");
		for (int i = 0; a != null && i < a.length(); i++) {
			// Only text, image, sound and custom ELEMs decode, and any other is dropped; the
			// vendor SDK also has further element kinds, such as files and locations.
			TIMElem e = a.optJSONObject(i) == null ? null : TIMElem.fromRelay(a.optJSONObject(i), m.msgId + "_" + i);
			if (e != null) m.elems.add(e);
		}
		return m;
	}
}
