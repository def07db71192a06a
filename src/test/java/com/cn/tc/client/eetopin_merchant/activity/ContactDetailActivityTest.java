/*
 * Tests the customer detail screen end to end through AppDriver, against a local server that is
 * started once for the whole class. Each test logs in as a merchant, searches the customer tab by
 * name, and opens the first row found. The tests then check the visit counts and profile shown,
 * the remark field's edit and save toggle with its 200-character cap, and which customers the chat
 * button will open. The tabs field keeps the main screen from the first login, so later calls to
 * open in the same test reuse it instead of logging in again.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
	private final AppDriver app = new AppDriver();
	/**
	 * Null until the first open call in a test; JUnit builds a fresh instance for each test, so
	 * every test logs in once.
	 */
	private Activity tabs;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	private void idle() {
		// Advances 600 ms of simulated main-looper time so delayed posts run, then lets the driver
		// settle whatever they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		app.settle();
	}

	private String text(String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** Logs in (first time), finds the customer on the customer tab and opens its row. */
	private CustomerInfo open(String keyword) {
		if (tabs == null) {
			app.login("shop_a", "abc12345");
			tabs = app.current;
		}
		// A previous open leaves the detail screen current, so the search field has to be looked
		// up on the tab screen again.
		app.current = tabs;
		idle();
		EditText field = (EditText) app.view("contacts_edt_search");
		field.setText(keyword);
		// The search runs on the keyboard's search action, not on a button; the idle after it lets
		// the result list fill before row 0 is read.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The row's entity is read before the click so that callers can compare shown values, such
		// as age and login time, with the source data.
		CustomerInfo row = (CustomerInfo) ((ListView) app.view("listview")).getItemAtPosition(0);
		app.click("customerLinearLayout");
		assertTrue(app.current instanceof ContactDetailActivity);
		return row;
	}

	@Test
	public void detailShowsTheCountsAndTheProfile() {
		CustomerInfo row = open("张超");
		assertEquals("2 2 6 2 3", text("contact_detail_txt_visitsite_num") + " " + text("contact_detail_txt_visitpcsite_num") + " "
				+ text("contact_detail_txt_readtopic_num") + " " + text("contact_detail_txt_sharetopic_num") + " " + text("contact_detail_txt_login_num"));
		// Formats the entity's own timestamp in the default time zone, with the date and the time
		// on two lines, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss").format(new Date(row.getLogin_time())), text("contact_detail_txt_login_time"));
		assertEquals("晴天3", text("contact_detail_nickname"));
		assertEquals("姓名：张超", text("contact_detail_name"));
		assertEquals("男  " + row.getAge() + "岁", text("contact_detail_age"));
		assertEquals("手机号：13900010074", text("contact_detail_mobile"));
		// Index 2 of getCompoundDrawables is the right-hand drawable; it is absent for this cached
		// customer.
		assertNull(((TextView) app.view("contact_detail_nickname")).getCompoundDrawables()[2]);
		// opened from a chat with a customer not in the cache: only the id is known, the server gives the rest
		CustomerInfo bare = new CustomerInfo();
		bare.setUser_id(20001);
		// A CustomerInfo carrying only user id 20001 makes the screen fetch the nickname and the
		// rest of the profile itself.
		app.start(ContactDetailActivity.class, new Intent(app.current, ContactDetailActivity.class).putExtra("CONTACT_DETAIL", bare));
		assertEquals("小鱼1", text("contact_detail_nickname"));
		assertNotNull(((TextView) app.view("contact_detail_nickname")).getCompoundDrawables()[2]);
	}

	@Test
	public void remarkIsEditedSavedAndHeldTo200Characters() {
		open("周建国");
		EditText remark = (EditText) app.view("contact_detail_edt_des");
		// The remark starts read-only; the save button doubles as the toggle that enables it and
		// relabels itself 保存.
		assertFalse(remark.isEnabled());
		app.click("contact_detail_btn_save");
		assertTrue(remark.isEnabled());
		assertEquals("保存", text("contact_detail_btn_save"));
		remark.setText("a".repeat(200));
		// The 201st character is refused with a toast, and the field keeps exactly the 200 it had.
		remark.append("b");
		assertEquals("备注最多200字", ShadowToast.getTextOfLatestToast());
		assertEquals("a".repeat(200), remark.getText().toString());
		app.click("contact_detail_btn_save");
		assertEquals("备注已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", text("contact_detail_btn_save"));
		assertFalse(remark.isEnabled());
		// A third click enters edit mode again; the next save stores the new text, and reopening
		// the customer shows it was kept.
		app.click("contact_detail_btn_save");
		remark.setText("常买咖啡豆");
		app.click("contact_detail_btn_save");
		open("周建国");
		assertEquals("常买咖啡豆", text("contact_detail_edt_des"));
	}

	@Test
	public void chatOpensOnlyForTheMerchantsOwnCustomer() throws Exception {
		open("李艳");
		app.click("contact_detail_chat");
		assertEquals("该客户已由其他客服负责", ShadowToast.getTextOfLatestToast());
		open("王芳");
		// Clicks the view directly, then polls up to 500 rounds of 20 ms looper time plus 10 ms
		// real sleep, since the chat launch also depends on work that advances in real time.
		app.view("contact_detail_chat").performClick();
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 500 && shadowApp.peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		Intent chat = shadowApp.getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		// Every chat extra is passed as a string except chat_type and shopvipstate, which are
		// ints; both are 1 for this customer.
		assertEquals("20001", chat.getStringExtra("to_id"));
		assertEquals("小鱼1", chat.getStringExtra("to_name"));
		assertEquals("1", chat.getStringExtra("to_ent_id"));
		assertEquals(1, chat.getIntExtra("chat_type", 0));
		assertEquals(1, chat.getIntExtra("shopvipstate", 0));
	}
}
