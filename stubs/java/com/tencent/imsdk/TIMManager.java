/* Stand-in for the Tencent IM SDK (imsdk 3.x): TIMManager. Instead of the vendor cloud it uses the IM relay at the
 * system property eetopin.relay ("host:port"): login posts /im/login (identifier + sig), sends post /im/send;
 * while logged in a thread polls /im/fetch every 300 ms (with its relay session) and hands each batch to the listeners
 * on the main thread; a 401 (the user logged in elsewhere) or 403 is reported as a forced offline. */
package com.tencent.imsdk;

import backend.RelayClient;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
	private static final TIMManager instance = new TIMManager();
	private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
	private volatile TIMUserConfig userConfig = new TIMUserConfig();
	private volatile TIMOfflinePushSettings pushSettings;
	private volatile TIMOfflinePushListener pushListener;
	private volatile boolean inited;
	private volatile String loginUser;
	private volatile int session;

	public static TIMManager getInstance() {
		return instance;
	}

	/**
	 * The context and config are ignored and init always reports success; the vendor SDK uses them
	 * to set itself up.
	 */
	public boolean init(Context context, TIMSdkConfig config) {
		inited = true;
		return true;
	}

	public void setUserConfig(TIMUserConfig config) {
		userConfig = config;
	}

	public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
		pushSettings = settings;
	}

	public void setOfflinePushListener(TIMOfflinePushListener listener) {
		pushListener = listener;
	}

	public void addMessageListener(TIMMessageListener l) {
		listeners.add(l);
	}

	public void removeMessageListener(TIMMessageListener l) {
		listeners.remove(l);
	}

	/** The logged-in identifier, "" when nobody is logged in. */
	public String getLoginUser() {
		return loginUser == null ? "" : loginUser;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(type, peer);
	}

	public void login(final String identifier, final String sig, final TIMCallBack cb) {
		if (!inited) {
			main(() -> { if (cb != null) cb.onError(6013, "sdk not initialized"); });
			return;
		}
		async(() -> {
			String relaySession;
			try {
				relaySession = call("/im/login", new JSONObject().put("user", identifier).put("sig", sig)).optString("session");
			} catch (Exception e) {
				main(() -> { if (cb != null) cb.onError(RelayClient.code(e), e.getMessage()); });
				return;
			}
			loginUser = identifier;
			int s = ++session;
			TIMUserConfig c = userConfig;
			main(() -> {
				if (cb != null) cb.onSuccess();
				if (c.connListener != null) c.connListener.onConnected();
				if (c.refreshListener != null) c.refreshListener.onRefresh();
			});
			poll(identifier, relaySession, s);
		});
	}

	public void logout(final TIMCallBack cb) {
		// Nothing is sent to the relay, whereas the vendor SDK logs out with its server; raising
		// session makes the running poll loop stop at its next check.
		session++;
		loginUser = null;
		main(() -> { if (cb != null) cb.onSuccess(); });
	}

	void send(final TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
		final String me = loginUser;
		msg.conversation = conv;
		msg.status = TIMMessageStatus.Sending;
		if (me == null) {
			msg.status = TIMMessageStatus.SendFail;
			main(() -> cb.onError(6014, "not logged in"));
			return;
		}
		msg.sender = me;
		msg.self = true;
		async(() -> {
			try {
				JSONObject ans = call("/im/send", new JSONObject().put("sender", me).put("receiver", conv.peer)
						.put("group", conv.type == TIMConversationType.Group).put("elems", msg.toRelay()));
				msg.msgId = String.valueOf(ans.getLong("id"));
				msg.time = ans.optLong("time");
				msg.status = TIMMessageStatus.SendSucc;
				main(() -> cb.onSuccess(msg));
			} catch (Exception e) {
				msg.status = TIMMessageStatus.SendFail;
				main(() -> cb.onError(RelayClient.code(e), e.getMessage()));
			}
		});
	}

	/** Runs on the login thread until logout, a new login or the relay refusing the user (e.g. logged in elsewhere). */
	private void poll(String me, String relaySession, int s) {
		boolean up = true;
		while (s == session) {
			try {
				JSONArray a = call("/im/fetch?user=" + URLEncoder.encode(me, "UTF-8") + "&session=" + relaySession, null).optJSONArray("messages");
				if (!up) {
					up = true;
					TIMUserConfig c = userConfig;
					main(() -> { if (c.connListener != null) c.connListener.onConnected(); });
				}
				final List<TIMMessage> batch = new ArrayList<>();
				for (int i = 0; a != null && i < a.length(); i++) batch.add(TIMMessage.fromRelay(a.getJSONObject(i), me));
				if (!batch.isEmpty()) main(() -> deliver(batch));
			} catch (Exception e) {
				final int code = RelayClient.code(e);
				final TIMUserConfig c = userConfig;
				if ((code == 401 || code == 403) && s == session) {
					session++;
					loginUser = null;
					main(() -> { if (c.statusListener != null) c.statusListener.onForceOffline(); });
					return;
				}
				if (up) {
					up = false;
					main(() -> { if (c.connListener != null) c.connListener.onDisconnected(code, e.getMessage()); });
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void deliver(List<TIMMessage> batch) {
		if (listeners.isEmpty()) {
			TIMOfflinePushSettings p = pushSettings;
			TIMOfflinePushListener l = pushListener;
			if (p != null && p.enabled && l != null) for (TIMMessage m : batch) l.handleNotification(new TIMOfflinePushNotification(m));
			return;
		}
		for (TIMMessageListener l : listeners) if (l.onNewMessages(batch)) break;
	}

	static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void async(Runnable r) {
		Thread t = new Thread(r, "tim-relay");
		t.setDaemon(true);
		t.start();
	}

	/** One relay request to the relay the setting names. */
	private static JSONObject call(String path, JSONObject body) throws IOException, JSONException {
		String relay = System.getProperty("eetopin.relay");
		if (relay == null || relay.isEmpty()) throw new RelayClient.RelayException(-1, "eetopin.relay not set");
		return RelayClient.call("http://" + relay, path, body);
	}

}
