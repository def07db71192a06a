/*
 * Starts IMservice through XmppPeer as user 10001 and checks its XMPP login and its joining of
 * room "501". A second XmppPeer, 10002, then sends first a direct message and then a room message
 * that mentions 10001. The test checks that SQLChatMessageDao stores both, and that the direct one
 * raises the "MSG_NEW_CHAT_COUNT" entry. The room message, sent once setCurrentChatPeer names the
 * room, is also broadcast to the open chat. The service and peer are shut down in finally.
 */
package com.cn.tc.client.eetopin_merchant.service;

import static com.cn.tc.client.eetopin_merchant.XmppPeer.gid;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** IMservice logs in, joins the rooms, stores what arrives and hands it to an open chat (sending: ChatActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class IMserviceTest {

	@BeforeClass
	public static void server() throws Exception {
		XmppPeer.server();
	}

	@Test
	public void logsInJoinsTheRoomsStoresAndRelaysMessages() throws Exception {
		XmppPeer peer = null;
		// Starts IMservice and gives back its controller, so the test can destroy the service at
		// the end.
		org.robolectric.android.controller.ServiceController<IMservice> service = XmppPeer.startService(new AppDriver());
		try {
			assertEquals(jid(10001), XmppManager.getInstance().getXmppConnection().getUser());
			peer = new XmppPeer(10002);
			org.jivesoftware.smackx.muc.MultiUserChat staff = peer.join("501");
			// Joining is asynchronous, so the test waits until the service shows as occupant
			// "room/gid" of 10001.
			until(() -> staff.getOccupants().contains(room("501") + "/" + gid(10001)));
			EETOPINApplication context = EETOPINApplication.getInstance();
			SQLChatMessageDao dao = SQLChatMessageDao.getInstance(context);
			List<ChatHistoryData> toChat = new ArrayList<ChatHistoryData>();
			// Catches what the service hands to an open chat, as ChatHistoryData under
			// "CHAT_MESSAGE".
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					toChat.add((ChatHistoryData) intent.getSerializableExtra("CHAT_MESSAGE"));
				}
			}, new IntentFilter("MERCHANT_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION"));

			// no chat open: stored, listed, counted as unread
			peer.say(jid(10001), null, 0, "店长在吗", "");
			until(() -> dao.getChatListMessage(jid(10001), jid(10002)) != null);
			assertEquals("店长在吗", dao.getChatListMessage(jid(10001), jid(10002)).getMsgContent());
			assertEquals("店长在吗", dao.getSayhiMessageHistory(jid(10001), jid(10002)).get(0).getBody());
			// Unread chats are kept as "peerJid,count".
			until(() -> SharedPrefs.getInstance(context).getString("MSG_NEW_CHAT_COUNT", "").equals(jid(10002) + ",1"));
			// With no chat open, nothing is broadcast.
			assertTrue(toChat.isEmpty());

			// the open chat (ChatActivity names it) is handed the message too; a mention marks the list entry
			context.setCurrentChatPeer(room("501"));
			peer.say(room("501"), "501", 0, "@李店长 到货了", gid(10001));
			until(() -> toChat.size() == 1 && dao.getChatListMessage(jid(10001), room("501")) != null);
			assertEquals("@李店长 到货了", toChat.get(0).getBody());
			// A room message keeps the real sender's jid as groupFrom.
			assertEquals(jid(10002), toChat.get(0).getGroupFrom());
			// The mention of 10001's gid sets the at-flag on the room's list entry.
			assertTrue(dao.getChatListMessage(jid(10001), room("501")).isAtflag());
		} finally {
			service.destroy();
			peer.close();
		}
	}
}
