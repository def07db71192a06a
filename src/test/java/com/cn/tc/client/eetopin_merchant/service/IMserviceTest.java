package com.cn.tc.client.eetopin_merchant.service;

import static com.cn.tc.client.eetopin_merchant.XmppPeer.jid;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.room;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.XmppPeer;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.XmppManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMserviceTest {
	private final AppDriver app = new AppDriver();
	private ServiceController<IMservice> service;
	private XmppPeer peer;

	@BeforeClass
	public static void server() throws Exception {
		XmppPeer.server();
	}

	@After
	public void stop() {
		service.destroy();
		peer.close();
	}

	@Test
	public void logsInJoinsTheRoomsStoresAndRelaysMessages() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		app.login("shop_a", "abc12345");
		service = XmppPeer.startService(3);
		assertEquals(jid(10001), XmppManager.getInstance().getXmppConnection().getUser());
		peer = new XmppPeer(10002, "张小红");
		assertTrue(peer.join("501").getOccupants().contains(room("501") + "/" + XmppPeer.gid(10001)));

		EETOPINApplication context = EETOPINApplication.getInstance();
		SQLChatMessageDao dao = SQLChatMessageDao.getInstance(context);
		List<Intent> toChat = new ArrayList<Intent>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				toChat.add(intent);
			}
		}, new IntentFilter("MERCHANT_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION"));

		// a message to the merchant while no chat is open: stored, listed, counted as unread
		peer.say(jid(10001), null, 0, "店长在吗", "");
		until(() -> dao.getChatHistoryCount(jid(10001), jid(10002)) == 1);
		assertEquals("店长在吗", dao.getChatListMessage(jid(10001), jid(10002)).getMsgContent());
		assertEquals(jid(10002) + ",1", SharedPrefs.getInstance(context).getString("MSG_NEW_CHAT_COUNT", ""));
		assertTrue(toChat.isEmpty());

		// with the chat open (ChatActivity names its peer) the message is also handed to it
		context.setAuthToken(room("501"));
		peer.say(room("501"), "501", 0, "@李店长 到货了", XmppPeer.gid(10001));
		until(() -> toChat.size() == 1);
		ChatHistoryData got = (ChatHistoryData) toChat.get(0).getSerializableExtra("CHAT_MESSAGE");
		assertEquals("@李店长 到货了", got.getBody());
		assertEquals(jid(10002), got.getGroupFrom());
		assertTrue(dao.getChatListMessage(jid(10001), room("501")).isAtflag());

		// the app's send broadcast goes out to the server, and the result comes back by broadcast
		List<Intent> results = new ArrayList<Intent>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				results.add(intent);
			}
		}, new IntentFilter("MERCHANT_CHAT_SENDRESULT_BROADCAST_ACTION"));
		Message out = XmppUtils.packageMessage(jid(10001), jid(10002), null, 0, "在的", "茄子馆", "", System.currentTimeMillis(), "1", -1, "", "");
		ChatHistoryData sent = XmppUtils.packageChatMessage(out);
		dao.insertMessageHistory(sent);
		Intent send = new Intent("MERCHANT_CHAT_SENDMESSAGE_BROADCAST_ACTION");
		send.putExtra("CHAT_MESSAGE", sent);
		context.sendBroadcast(send);
		Message received = peer.next(Message.class);
		assertEquals("在的", received.getBody());
		assertEquals(0, JivePropertiesManager.getProperty(received, "type"));
		until(() -> results.size() == 1);
		assertTrue(results.get(0).getBooleanExtra("MERCHANT_CHAT_SENDRESULT_SUCCESS_FAIL", false));
		assertEquals(0, dao.getSayhiMessageHistory(jid(10001), jid(10002)).get(1).getSendState());
	}
}
