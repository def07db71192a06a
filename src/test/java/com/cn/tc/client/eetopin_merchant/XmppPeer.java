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

/** A seeded staff member's account on the XMPP server .ci/run starts, speaking the app's format; and IMservice started. */
public class XmppPeer {
	public static final String HOST = "127.0.0.1";
	public final XMPPTCPConnection conn;
	public final String gid;
	public final LinkedBlockingQueue<Packet> inbox = new LinkedBlockingQueue<Packet>();
	private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();

	public XmppPeer(long userId) throws Exception {
		// For example, user 10002 logs in as "00000000-0000-0000-0000-000000010002".
		gid = gid(userId);
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, 52222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		conn = new XMPPTCPConnection(config);
		conn.connect();
		// The listener is added before login so that nothing sent just after login is missed. With
		// no filter, every packet goes into the unbounded inbox.
		conn.addPacketListener(inbox::add, null);
		// The gid is the account name, and the password is passed through CommonUtils.md5 before
		// it is sent.
		conn.login(gid, CommonUtils.md5("abc12345"));
	}

	public static String gid(long userId) {
		// %012d pads to 12 digits. A userId with more digits gives a longer string; it is not cut.
		return String.format("00000000-0000-0000-0000-%012d", userId);
	}

	public static String jid(long userId) {
		// The full address with the /Smack resource, the same from-address that say() builds.
		return gid(userId) + "@" + HOST + "/Smack";
	}

	public static String room(String gId) {
		return gId + "@conference." + HOST;
	}

	public MultiUserChat join(String gId) throws Exception {
		MultiUserChat muc = new MultiUserChat(conn, room(gId));
		// The gid is the room nickname. The room's echo of this peer's own messages therefore
		// comes from ".../<gid>", which next() skips.
		muc.join(gid);
		rooms.put(gId, muc);
		return muc;
	}

	/** Sends as the app does (XmppUtils): to a user's JID, or to a group's room when gId is given. */
	public void say(String to, String gId, int type, String body, String atlist) throws Exception {
		Message m = XmppUtils.packageMessage(gid + "@" + HOST + "/Smack", to, null, type, body, gid, "", System.currentTimeMillis(), "1", -1, atlist, "");
		if (gId == null) {
			ChatManager.getInstanceFor(conn).createChat(to, null).sendMessage(m);
		} else {
			// join(gId) must come first, or rooms.get returns null here.
			rooms.get(gId).sendMessage(XmppUtils.packageMultiMessage(rooms.get(gId), m));
		}
	}

	/** The next message with a body, not the room's echo of the peer's own. */
	public Message next() throws Exception {
		Packet[] p = new Packet[1];
		// A polled packet that does not match is dropped, not put back. An empty queue polls null,
		// which fails the check and keeps the wait going.
		until(() -> (p[0] = inbox.poll()) instanceof Message && ((Message) p[0]).getBody() != null && !p[0].getFrom().endsWith("/" + gid));
		return (Message) p[0];
	}

	public void close() throws Exception {
		conn.disconnect();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round. Once 10000 ms pass without it, the loop
		// throws.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Each round moves the main looper on 20 ms so posted work runs, then sleeps 10 ms of
			// real time so Smack's threads can deliver.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Logs in as shop_a, then starts IMservice as the system would (its sticky connectivity broadcast
	 * reaches the service's receiver) and waits until it has logged in and joined the merchant's rooms.
	 * The app's singletons outlive one Robolectric application, so they are dropped first.
	 */
	public static ServiceController<IMservice> startService(AppDriver driver) throws Exception {
		driver.login("shop_a", "abc12345");
		// Each field whose type is the class itself is cleared. f.set(null, ...) works only if
		// every such field is static.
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
		// Mobile is registered as disconnected, so WiFi is the only connected network.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		// Because the broadcast is sticky, the receiver that IMservice registers after this send
		// still gets it.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServiceController<IMservice> service = Robolectric.buildService(IMservice.class, new Intent(app, IMservice.class)).create().startCommand(0, 1);
		// An empty group list means the merchant's rooms are not joined yet.
		until(() -> XmppManager.getInstance().isConnected() && !app.getMyGroupList().isEmpty());
		return service;
	}

	/** The backend stand-in and the XMPP host setting; call in @BeforeClass. */
	public static void server() throws Exception {
		AppDriver.server();
		System.setProperty("eetopin.xmpp", HOST);
	}
}
