/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): ChatManager, on the IM relay at init's host/port:
 * connect posts /im/login (uid + token), sendMessage /im/send; while connected a thread polls /im/fetch every
 * 300 ms (with its relay session; a 401 or 403 disconnects) and hands each batch to the receive listeners on the main
 * thread. A content's extra is a custom ELEM. */
package cn.wildfirechat.remote;

import backend.RelayClient;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.SoundMessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.UnknownMessageContent;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks HTTP to a relay rather than the Wildfire protocol; every connect, disconnect or new init
 * bumps the session counter, so an older login result or poll loop stops. Unlike the Wildfire SDK,
 * which keeps messages and conversations in a local store, this stub saves nothing but its
 * in-memory conversation map.
 */
public class ChatManager {
	private static volatile ChatManager instance;
	private final String base;
	private final List<OnReceiveMessageListener> receivers = new CopyOnWriteArrayList<>();
	private final List<OnConnectionStatusChangeListener> connListeners = new CopyOnWriteArrayList<>();
	private final Map<String, ConversationInfo> conversations = new ConcurrentHashMap<>();
	private volatile String userId;
	private volatile int session;

	private ChatManager(String host, int port) {
		base = "http://" + host + ":" + port;
	}

	public static void init(Application app, String host, int port) {
		if (instance != null) instance.session++;
		instance = new ChatManager(host, port);
	}

	public static ChatManager Instance() {
		if (instance == null) throw new IllegalStateException("ChatManager.init not called");
		return instance;
	}

	public void addOnReceiveMessageListener(OnReceiveMessageListener l) {
		receivers.add(l);
	}

	public void removeOnReceiveMessageListener(OnReceiveMessageListener l) {
		receivers.remove(l);
	}

	public void addConnectionChangeListener(OnConnectionStatusChangeListener l) {
		connListeners.add(l);
	}

	/** The uid given to connect, null when disconnected. */
	public String getUserId() {
		return userId;
	}

	/** Null until a message has been sent to or received from this target. */
	public ConversationInfo getConversation(Conversation.ConversationType type, String target) {
		return conversations.get(type + "/" + target);
	}

	public boolean connect(final String uid, final String token) {
		userId = uid;
		final int s = ++session;
		async(() -> {
			String relaySession;
			try {
				relaySession = RelayClient.call(base, "/im/login", new JSONObject().put("user", uid).put("sig", token)).optString("session");
			} catch (Exception e) {
				if (s == session) {
					userId = null;
					status(RelayClient.code(e) == 403 ? -3 : -1);
				}
				return;
			}
			status(1);
			poll(uid, relaySession, s);
		});
		return true;
	}

	/**
	 * clearSession is ignored in this stub, which only drops the user and reports -1; the Wildfire
	 * SDK uses it to choose whether locally stored session data is cleared.
	 */
	public void disconnect(boolean clearSession) {
		session++;
		userId = null;
		status(-1);
	}

	public void sendMessage(final Message msg, final SendMessageCallback cb) {
		final String sender = msg.sender != null ? msg.sender : userId;
		final long prepared = System.currentTimeMillis();
		// onPrepare gets the messageUid as it stands before sending, not the id of a locally saved
		// message as in the Wildfire SDK, since this stub saves nothing.
		main(() -> { if (cb != null) cb.onPrepare(msg.messageUid, prepared); });
		async(() -> {
			try {
				if (sender == null) throw new RelayClient.RelayException(-1, "not connected");
				Conversation c = msg.conversation;
				JSONObject ans = RelayClient.call(base, "/im/send", new JSONObject().put("sender", sender).put("receiver", c.target)
						.put("group", c.type == Conversation.ConversationType.Group).put("elems", toElems(msg.content.encode())));
				msg.sender = sender;
				msg.messageUid = ans.getLong("id");
				msg.serverTime = ans.optLong("time_ms");
				remember(c);
				main(() -> { if (cb != null) cb.onSuccess(msg.messageUid, msg.serverTime); });
			} catch (Exception e) {
				main(() -> { if (cb != null) cb.onFail(RelayClient.code(e)); });
			}
		});
	}

	private void poll(String me, String relaySession, int s) {
		while (s == session) {
			try {
				JSONArray a = RelayClient.call(base, "/im/fetch?user=" + URLEncoder.encode(me, "UTF-8") + "&session=" + relaySession, null).optJSONArray("messages");
				final List<Message> batch = new ArrayList<>();
				for (int i = 0; a != null && i < a.length(); i++) batch.add(fromRelay(a.getJSONObject(i), me));
				// hasMore is always false here, while the Wildfire SDK sets it when more messages
				// remain in the same sync.
				if (!batch.isEmpty() && s == session) main(() -> {
					for (OnReceiveMessageListener l : receivers) l.onReceiveMessage(batch, false);
				});
			} catch (Exception e) {
				if (RelayClient.code(e) == 401 || RelayClient.code(e) == 403) {
					disconnect(true);
					return;
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private Message fromRelay(JSONObject j, String me) {
		Message m = new Message();
		m.messageUid = j.optLong("id");
		m.sender = j.optString("sender");
		m.serverTime = j.optLong("time_ms");
		boolean group = j.optBoolean("group");
		m.conversation = new Conversation(group ? Conversation.ConversationType.Group : Conversation.ConversationType.Single,
				group || m.sender.equals(me) ? j.optString("receiver") : m.sender, 0);
		remember(m.conversation);
		m.content = fromElems(j.optJSONArray("elems"));
		return m;
	}

	/** First image/sound ELEM -> media (a text ELEM beside it is its URL), else text, else a lone custom -> 1001. */
	private static MessageContent fromElems(JSONArray a) {
		MessagePayload p = new MessagePayload();
		StringBuilder text = new StringBuilder();
		JSONObject media = null;
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			String type = e == null ? "" : e.optString("type");
			if (type.equals("text")) text.append(e.optString("text"));
			else if (type.equals("custom") && p.extra == null) p.extra = e.optString("data");
			else if ((type.equals("image") || type.equals("sound")) && media == null) media = e;
		}
		MessageContent c;
		if (media != null) {
			boolean image = media.optString("type").equals("image");
			p.contentType = image ? 3 : 2;
			p.remoteMediaUrl = text.length() > 0 ? text.toString() : media.optString("url");
			p.content = String.valueOf(media.optInt("duration"));
			c = image ? new ImageMessageContent() : new SoundMessageContent();
		} else if (text.length() > 0 || p.extra == null) {
			p.contentType = 1;
			p.searchableContent = text.toString();
			c = new TextMessageContent();
		} else {
			p.contentType = 1001;
			p.content = p.extra;
			p.extra = null;
			c = new UnknownMessageContent();
		}
		c.decode(p);
		return c;
	}

	private static JSONArray toElems(MessagePayload p) throws JSONException {
		JSONArray a = new JSONArray();
		String url = p.remoteMediaUrl != null && !p.remoteMediaUrl.isEmpty() ? p.remoteMediaUrl : p.localMediaPath;
		switch (p.contentType) {
			case 1:
				a.put(new JSONObject().put("type", "text").put("text", p.searchableContent));
				break;
			case 2:
				a.put(new JSONObject().put("type", "sound").put("url", url).put("duration", Integer.parseInt(p.content)));
				break;
			case 3:
				a.put(new JSONObject().put("type", "image").put("url", url).put("path", p.localMediaPath));
				break;
			default:
				a.put(new JSONObject().put("type", "custom").put("data", p.content));
		}
		if (p.extra != null) a.put(new JSONObject().put("type", "custom").put("data", p.extra));
		return a;
	}

	private void remember(Conversation c) {
		ConversationInfo info = new ConversationInfo();
		info.conversation = c;
		conversations.putIfAbsent(c.type + "/" + c.target, info);
	}

	private void status(int status) {
		main(() -> {
			for (OnConnectionStatusChangeListener l : connListeners) l.onConnectionStatusChange(status);
		});
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void async(Runnable r) {
		Thread t = new Thread(r, "wildfire-relay");
		t.setDaemon(true);
		t.start();
	}

}
