package com.cn.tc.client.eetopin_merchant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.http.JYGroupAPIMethod;
import com.cn.tc.client.eetopin_merchant.service.IMservice;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.XmppManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * A second party on the XMPP server that .ci/run starts (scripts/xmpp-server.sh): a seeded staff member's
 * account speaking the app's message format; plus starting IMservice as the system would.
 */
public class XmppPeer {
	public static final String HOST = "127.0.0.1";
	public final XMPPTCPConnection conn;
	public final String gid, name;
	public final LinkedBlockingQueue<Packet> inbox = new LinkedBlockingQueue<Packet>();
	private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();

	public XmppPeer(long userId, String name) throws Exception {
		gid = gid(userId);
		this.name = name;
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, 52222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		conn = new XMPPTCPConnection(config);
		conn.connect();
		conn.addPacketListener(inbox::add, null);
		conn.login(gid, CommonUtils.md5("abc12345"));
	}

	public static String gid(long userId) {
		return String.format("00000000-0000-0000-0000-%012d", userId);
	}

	public static String jid(long userId) {
		return gid(userId) + "@" + HOST + "/Smack";
	}

	public static String room(String gId) {
		return gId + "@conference." + HOST;
	}

	public MultiUserChat join(String gId) throws Exception {
		MultiUserChat muc = new MultiUserChat(conn, room(gId));
		muc.join(gid);
		rooms.put(gId, muc);
		return muc;
	}

	/** Sends as the app does (XmppUtils): to a user's JID, or to a group's room when gId is given. */
	public void say(String to, String gId, int type, String body, String atlist) throws Exception {
		Message m = XmppUtils.packageMessage(gid + "@" + HOST + "/Smack", to, null, type, body, name, "", System.currentTimeMillis(), "1", -1, atlist, "");
		if (gId == null) {
			ChatManager.getInstanceFor(conn).createChat(to, null).sendMessage(m);
		} else {
			rooms.get(gId).sendMessage(XmppUtils.packageMultiMessage(rooms.get(gId), m));
		}
	}

	/** The next packet of the given kind (a Message with a body, not the room's echo of the peer's own). */
	public <T extends Packet> T next(Class<T> cls) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Packet p = inbox.poll();
			if (p == null) {
				until(() -> !inbox.isEmpty(), 200);
			} else if (cls.isInstance(p) && (!(p instanceof Message) || ((Message) p).getBody() != null && !p.getFrom().endsWith("/" + gid))) {
				return cls.cast(p);
			}
		}
		throw new AssertionError("nothing received by " + gid);
	}

	public void close() {
		try {
			conn.disconnect();
		} catch (Exception e) {
			// already closed
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) {
		if (!until(condition, 10000)) {
			throw new AssertionError("condition not met in 10 s");
		}
	}

	private static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts IMservice after a login as the system would (its sticky connectivity broadcast reaches the
	 * service's receiver) and waits until it has logged in and joined the merchant's rooms. The app's
	 * singletons outlive one Robolectric application, so they are dropped first.
	 */
	public static ServiceController<IMservice> startService(int rooms) throws Exception {
		for (Class<?> c : new Class<?>[] {SQLChatMessageDao.class, JYGroupAPIMethod.class, XmppManager.class}) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		DatabaseHelper.mDatabaseHelper = null;
		EETOPINApplication app = EETOPINApplication.getInstance();
		// the phone is on WiFi (Robolectric's default networks carry no type names)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServiceController<IMservice> service = Robolectric.buildService(IMservice.class, new Intent(app, IMservice.class)).create().startCommand(0, 1);
		until(() -> XmppManager.getInstance().isConnected() && app.getMyGroupList().size() == rooms);
		return service;
	}

	/** The backend stand-in and the XMPP host setting; call in @BeforeClass. */
	public static void server() throws Exception {
		AppDriver.server();
		System.setProperty("eetopin.xmpp", HOST);
	}
}
