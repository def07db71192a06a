/*
 * Runs a full chat-list scenario for a logged-in merchant, with two ChatParty peers sending while
 * the app counts as in the background. It checks how messages are stored, how unread counts go
 * into the "PREF_NAME_IM_NEW_COUNT" preferences, and the notification posted on channel "IM". It
 * then checks that the message tab lists conversations newest first with a red dot and supports
 * search. Opening a row shows the last ten messages, with older ones on a pull, and a long-press
 * delete removes the row. Each test starts with ChatParty.phone() and ends with
 * ChatParty.tearDown().
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import static com.cn.tc.client.eetopin_merchant.ChatParty.text;
import static com.cn.tc.client.eetopin_merchant.ChatParty.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.ChatParty;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Before
	public void phone() {
		ChatParty.phone();
	}

	@After
	public void imOff() {
		ChatParty.tearDown();
	}

	private int unread(String key) {
		// Unread counts are kept per peer id, and as a total under "IM_ALL_COUNT". A missing key
		// reads as 0.
		return new SharedPrefs("PREF_NAME_IM_NEW_COUNT", app.current).getInt(key, 0);
	}

	private ListView rows() {
		return (ListView) app.view("message_manager_listView");
	}

	/** Conversation rows as name:unread (the DAOs are process singletons: earlier tests' rows of shop_b may follow). */
	private String names() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows().getCount(); i++) {
			ChatLatestItem item = (ChatLatestItem) rows().getAdapter().getItem(i);
			// Each row is written as "name:unread", and rows are separated by single spaces.
			out.append(item.getTo_name()).append(':').append(item.getNew_count()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void wildfireMessagesWhileAwayAreStoredCountedNotifiedListedOpenedAndDeleted() throws Exception {
		ChatParty amin = new ChatParty("20058", "阿明58", "2");
		ChatParty tang = new ChatParty("20059", "糖糖59", "2");
		app.login("shop_b", "abc12345");
		Activity main = app.current;
		ChatParty.startIm();
		// the message tab (Robolectric's TabHost shadow keeps the indicators out of the TabWidget, so no tap)
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		app.settle();
		ArrayList<View> tabTexts = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(tabTexts, "我的消息", View.FIND_VIEWS_WITH_TEXT);
		View redDot = null;
		for (View v : tabTexts) {
			// Among the views showing the tab text, the one with id textview is the tab label, and
			// the red dot is found through its parent. If several match, the last one wins.
			redDot = v.getId() == R.id.textview ? ((View) v.getParent()).findViewById(R.id.tab_iv_hotpoint) : redDot;
		}
		assertEquals(View.GONE, redDot.getVisibility());

		// the merchant leaves the app (no activity started), first with chat notifications off
		EETOPINApplication.activeCount = 0;
		EETOPINApplication.notifyEnabled = false;
		for (int i = 1; i <= 12; i++) {
			amin.send("10011", text("第" + i + "条"));
		}
		// Unread messages are still counted while notifications are off.
		waitFor(app, () -> unread("20058") == 12);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is posted while notifyEnabled is false.
		assertEquals(0, shadowOf(nm).size());
		Thread.sleep(1100);
		EETOPINApplication.notifyEnabled = true;
		tang.send("10011", text("在吗"));
		waitFor(app, () -> unread("20059") == 1);
		// The app posts its chat notification under id 990.
		Notification n = shadowOf(nm).getNotification(990);
		assertEquals("糖糖59", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("在吗", n.extras.getString(Notification.EXTRA_TEXT));
		// posted on the channel the app creates at start (NotificationHelper), as Android 8+ requires
		assertEquals("IM", n.getChannelId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("20059", open.getStringExtra("to_id"));
		// 12 from the first peer plus 1 from the second gives the total of 13.
		assertEquals(13, unread("IM_ALL_COUNT"));
		assertEquals(12, ChatMessageDao.getInstance(main).countByFromAndTo("10011", "20058"));

		// back in the app: newest conversation first, unread counts, red dot on the tab
		EETOPINApplication.activeCount = 1;
		// The second peer wrote last, so it is listed first.
		waitFor(app, () -> names().startsWith("糖糖59:1 阿明58:12"));
		assertEquals(View.VISIBLE, redDot.getVisibility());
		app.type("chat_edt_search", "阿明");
		waitFor(app, () -> names().equals("阿明58:12"));
		app.type("chat_edt_search", "");
		waitFor(app, () -> names().startsWith("糖糖59:1 阿明58:12"));

		// a tap opens the chat: the last 10 messages, the earlier ones on a pull; its unread count is cleared
		rows().performItemClick(rows().getChildAt(1), 1, 1);
		app.settle();
		assertTrue(app.current instanceof ChatDetailActivity);
		ListView history = (ListView) app.view("chat_msg_list");
		assertEquals(10, history.getCount());
		// Of 12 stored messages only the last 10 show, so the first visible is number 3.
		assertEquals("第3条", ((ChatMessageItem) history.getAdapter().getItem(0)).getBody());
		// Opening the chat removes its 12 from the total: 13 − 12 = 1.
		assertEquals(1, unread("IM_ALL_COUNT"));
		assertEquals(0, unread("20058"));
		history.setSelection(0);
		app.settle();
		View pull = app.view("refreshLayout");
		// Drags down from y 20 to 320 in steps of 100, then lifts the finger, which makes
		// refreshLayout load earlier messages.
		for (int y = 20; y <= 320; y += 100) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 50, 320, 0));
		app.settle();
		// The pull loads the two older messages: 10 + 2 = 12, starting at number 1.
		assertEquals(12, history.getCount());
		assertEquals("第1条", ((ChatMessageItem) history.getAdapter().getItem(0)).getBody());

		// back on the list: a long press shows 删除, which drops the conversation, its unread count and history
		app.current = main;
		app.type("chat_edt_search", "");
		// The opened conversation now shows 0 unread.
		waitFor(app, () -> names().startsWith("糖糖59:1 阿明58:0"));
		View row = rows().getChildAt(1);
		rows().getOnItemLongClickListener().onItemLongClick(rows(), row, 1, 1);
		row.findViewById(R.id.chat_list_item_btn_del).performClick();
		app.settle();
		assertTrue(names(), names().startsWith("糖糖59:1") && !names().contains("阿明58"));
		assertEquals(0, ChatMessageDao.getInstance(main).countByFromAndTo("10011", "20058"));
		// Deleting the read conversation leaves the other peer's single unread count.
		assertEquals(1, unread("IM_ALL_COUNT"));
		assertTrue(app.screen(), app.screen().contains("[chat_list_item_msgcontent] 在吗"));
	}
}
