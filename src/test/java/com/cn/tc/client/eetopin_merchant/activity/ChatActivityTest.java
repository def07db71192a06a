/*
 * Exercises the chat screen against a live XMPP server. Each test logs in as the merchant, starts
 * IMservice, connects peer account 10002, then opens ChatActivity on either a user's JID or a
 * group room. Messages go both ways through the server. The test polls the peer's inbox and the
 * newest row of the message list until each shows the expected state. After every test the screen,
 * the service and the peer connection are closed.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static com.cn.tc.client.eetopin_merchant.XmppPeer.gid;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.jid;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.room;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.XmppPeer;
import com.cn.tc.client.eetopin_merchant.custom.PullToRefreshListView;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.UserInfo;
import com.cn.tc.client.eetopin_merchant.service.IMservice;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** ChatActivity as a notification of IMservice opens it, talking to a second account through the XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * A new driver per test clears the static FileProvider cache, database helper and DAO
	 * singletons in its constructor, so each test gets its own database.
	 */
	private final AppDriver app = new AppDriver();
	private ServiceController<IMservice> service;
	private XmppPeer peer;

	@BeforeClass
	public static void server() throws Exception {
		XmppPeer.server();
	}

	@After
	public void stop() throws Exception {
		// service and peer are only set in open, so every test must call open before it ends.
		app.current.finish();
		service.destroy();
		peer.close();
	}

	private ChatActivity open(String calledPeople) throws Exception {
		// The service must be logged in and joined before the peer connects. startService only
		// returns once XmppManager is connected and the group list is loaded.
		service = XmppPeer.startService(app);
		peer = new XmppPeer(10002);
		// called_people chooses the conversation: a full JID for one-to-one chat, or a conference
		// room address for a group.
		return (ChatActivity) app.start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("called_people", calledPeople));
	}

	private ListView rows() {
		// The pull-to-refresh wrapper holds the real ListView, and rows are read through its
		// adapter.
		return ((PullToRefreshListView) app.view("chat_msg_list")).getRefreshableView();
	}

	private ChatHistoryData last() {
		return (ChatHistoryData) rows().getAdapter().getItem(rows().getAdapter().getCount() - 1);
	}

	/** Sends what the input holds; returns what the peer got once the row shows it sent. */
	private Message send() throws Exception {
		app.click("send");
		Message got = peer.next();
		// The peer's receipt proves delivery. Waiting for sendState 0 then makes sure the row is
		// updated before the next step reads it.
		until(() -> last().getSendState() == 0);
		return got;
	}

	@Test
	public void oneToOneTextEmojiPhotoBothWays() throws Exception {
		ChatActivity chat = open(jid(10002));
		app.type("messageText", "今天有新到的茄子");
		Message text = send();
		assertEquals("今天有新到的茄子", text.getBody());
		assertEquals(Message.Type.chat, text.getType());
		// The type property is 0 for text, where the photo below carries 1.
		assertEquals(0, JivePropertiesManager.getProperty(text, "type"));

		app.click("chat_btn_face");
		((GridView) app.view("chat_gridview_face")).performItemClick(null, 2, 2);
		assertEquals(FaceData.faceTexts[2], ((EditText) app.view("messageText")).getText().toString());
		assertEquals(FaceData.faceTexts[2], send().getBody());
		// one character typed past the 2000 limit is taken off again
		app.type("messageText", "茄".repeat(2000));
		((EditText) app.view("messageText")).append("子");
		assertEquals("茄".repeat(2000), ((EditText) app.view("messageText")).getText().toString());
		app.type("messageText", "");

		// With gId null the peer sends a direct chat to the merchant's JID, 10001.
		peer.say(jid(10001), null, 0, "好的" + FaceData.faceTexts[0], "");
		// Waits until the newest row has msgType 2, the value this test expects for an incoming
		// row.
		until(() -> last().getMsgType() == 2);
		// Settling lets the list lay out the new row before its child view is read.
		app.settle();
		assertEquals("好的" + FaceData.faceTexts[0], last().getBody());
		TextView row = rows().getChildAt(rows().getChildCount() - 1).findViewById(chat.getResources().getIdentifier("chat_row_text", "id", chat.getPackageName()));
		// The single face code in the received text is drawn as exactly one ImageSpan.
		assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);

		// a photo picked in the album is uploaded first; the message carries its address
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "jpeg bytes".getBytes());
		app.click("chat_btn_add");
		// The photo button is pressed directly, and the album's answer is delivered by hand below
		// instead of running AlbumSelectActivity.
		app.view("chat_btn_photo").performClick();
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(AlbumSelectActivity.class.getName(), album.intent.getComponent().getClassName());
		ImageItem item = new ImageItem();
		item.imagePath = photo.getPath();
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>(List.of(item));
		// The album's answer is RESULT_OK with one ImageItem under PHOTOS_LIST, which makes the
		// screen upload the file and then send its address.
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("PHOTOS_LIST", picked));
		Message image = peer.next();
		assertEquals(1, JivePropertiesManager.getProperty(image, "type"));
		// The body is a URL, and fetching it must return exactly the bytes written to the temp
		// file.
		try (InputStream in = new URL(image.getBody()).openStream()) {
			assertEquals("jpeg bytes", new String(in.readAllBytes()));
		}
		until(() -> last().getSendState() == 0);
		// The saved history between 10001 and 10002 must end with the same address.
		List<ChatHistoryData> stored = SQLChatMessageDao.getInstance(chat).getSayhiMessageHistory(jid(10001), jid(10002));
		assertEquals(image.getBody(), stored.get(stored.size() - 1).getBody());
	}

	@Test
	public void groupChatMentionsAMemberIsMentionedAndFollowsARename() throws Exception {
		open(room("501"));
		peer.join("501");
		assertEquals("茄子馆店员群", ((TextView) app.view("title_text")).getText().toString());

		// typing "@" offers the other members; the pick goes into the text and the message's at-list
		app.type("messageText", "@");
		// The member picker is a popup window, so it is found through the application's latest
		// popup and not the activity's views.
		ListView members = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(app.current.getResources().getIdentifier("atlist_listview", "id", app.current.getPackageName()));
		// Members may appear after the popup opens, so the list is polled before picking.
		until(() -> members.getAdapter().getCount() > 0);
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if ("张小红".equals(((UserInfo) members.getAdapter().getItem(i)).getNick_name())) {
				// Picking 张小红 puts "@张小红 " into the input and records that member's global id for
				// the at-list.
				members.performItemClick(null, i, i);
			}
		}
		((EditText) app.view("messageText")).append("新菜单做好了吗");
		Message sent = send();
		assertEquals("@张小红 新菜单做好了吗", sent.getBody());
		assertEquals(Message.Type.groupchat, sent.getType());
		// The at-list property holds the picked member's gid, that of account 10002.
		assertEquals(gid(10002), JivePropertiesManager.getProperty(sent, "atlist_globalid"));

		// The peer mentions the merchant by passing gid 10001 as its at-list.
		peer.say(room("501"), "501", 0, "@李店长 做好了", gid(10001));
		until(() -> last().getMsgType() == 2);
		assertEquals("@李店长 做好了", last().getBody());
		// In a group row groupFrom holds the sender's full JID, not the room's address.
		assertEquals(jid(10002), last().getGroupFrom());
		assertEquals(gid(10001), last().getAtlist_globalid());

		// a member renames the group: the open chat's title follows
		peer.say(room("501"), "501", 11, "茄子馆员工群", "");
		// The title is polled, since the rename reaches the screen through the service.
		until(() -> "茄子馆员工群".equals(((TextView) app.view("title_text")).getText().toString()));
	}
}
