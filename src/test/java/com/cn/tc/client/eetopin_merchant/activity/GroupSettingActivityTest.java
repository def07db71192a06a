/*
 * Tests the group settings screen for XMPP multi-user chat rooms. The app's IMservice runs against
 * a test server, while two XmppPeer clients, for users 10002 and 10003, act as the other members.
 * Each test calls start first, and stop tears the service and both peers down after it. The screen
 * is reached through ChatActivity's title button or opened directly with the room and a grouptype.
 * Edits go through dialogs that answer fills in and confirms. Results are read from the member
 * grid, the messages the peers receive, the rooms' occupant lists, and the application's group
 * cache.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static com.cn.tc.client.eetopin_merchant.XmppPeer.gid;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.room;
import static com.cn.tc.client.eetopin_merchant.XmppPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.XmppPeer;
import com.cn.tc.client.eetopin_merchant.entity.UserInfo;
import com.cn.tc.client.eetopin_merchant.service.IMservice;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {
	private final AppDriver app = new AppDriver();
	private ServiceController<IMservice> service;
	/**
	 * Peer clients logged in as users 10002 and 10003; their nicknames appear in the member lists
	 * the tests expect.
	 */
	private XmppPeer zhang, zhao;

	@BeforeClass
	public static void server() throws Exception {
		XmppPeer.server();
	}

	@After
	public void stop() throws Exception {
		service.destroy();
		zhang.close();
		zhao.close();
	}

	/**
	 * The service starts before the peers connect; the peers are then ready to join rooms and
	 * receive invites.
	 */
	private void start() throws Exception {
		service = XmppPeer.startService(app);
		zhang = new XmppPeer(10002);
		zhao = new XmppPeer(10003);
	}

	/** Opened as ChatActivity's title button does (it passes the room and its grouptype). */
	private void open(String gId, int grouptype) {
		// Passes the room's full address under called_people, the key ChatActivity is also started
		// with in the first test.
		app.start(GroupSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
				.putExtra("called_people", room(gId)).putExtra("grouptype", grouptype));
	}

	private GridView grid() {
		return (GridView) app.view("jiwai_group_member_gridview");
	}

	private String members() {
		// Builds the grid's entries as a bracketed list such as "[李店长, 张小红, +, -]", using the
		// global user id wherever a nickname is null.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			UserInfo u = (UserInfo) grid().getAdapter().getItem(i);
			names.add(u.getNick_name() != null ? u.getNick_name() : u.getGlobal_user_id());
		}
		return names.toString();
	}

	private String text(String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/** Answers the edit or confirm dialog the screen shows, as the user would. */
	private void answer(String edit) {
		// Takes the most recently shown dialog; a null edit means a plain confirm with no text
		// field to fill.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (edit != null) {
			((EditText) shadowOf(dialog).getView()).setText(edit);
		}
		// The neutral button is the one these dialogs confirm with; settle then lets the screen
		// apply the change.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		app.settle();
	}

	@Test
	public void ownerSeesTheGroupRenamesItAndAddsAPickedStaffMember() throws Exception {
		start();
		app.start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("called_people", room("501")));
		// The title's right button opens the settings screen, which becomes app.current.
		app.click("title_btn_right");
		Activity setting = app.current;
		assertEquals("茄子馆店员群", text("edt_jiwai_group_nickname"));
		assertEquals("排班和进货在这里说", text("edt_jiwai_group_des"));
		assertEquals("解散该群", text("dissolve_jiwai_group_btn"));
		assertEquals("[李店长, 张小红, +, -]", members());

		app.click("edt_jiwai_group_nickname");
		answer("茄子馆员工群");
		app.click("edt_jiwai_group_des");
		answer("周一盘点");
		assertEquals("茄子馆员工群", text("edt_jiwai_group_nickname"));
		assertEquals("周一盘点", text("edt_jiwai_group_des"));
		// A rename also updates the application's cached group, looked up by the room address.
		assertEquals("茄子馆员工群", EETOPINApplication.getInstance().getGroupByGid(room("501")).getg_nick());

		// "+" opens the staff picker; the pick is invited to the room and added to the group
		grid().performItemClick(null, 2, 2);
		app.settle();
		Activity picker = app.current;
		ExpandableListView tree = (ExpandableListView) app.view("contacts_expandlistview");
		tree.expandGroup(2); // 仓库
		// Converts group 2, child 0 into a flat list position so the first staff member under that
		// group is picked.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		app.click("title_btn_right");
		// The picker's result is not passed back to the settings screen here, so it is delivered
		// by hand before that screen is made current again.
		shadowOf(setting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		app.current = setting;
		// zhao receives a multi-user chat invite sent from room 501's address.
		Message invite = zhao.next();
		assertEquals(room("501"), invite.getFrom());
		assertNotNull(((MUCUser) invite.getExtension("x", "http://jabber.org/protocol/muc#user")).getInvite());
		// until polls because the grid updates only after the server round trip.
		until(() -> members().equals("[李店长, 张小红, 赵停用, +, -]"));
	}

	@Test
	public void ownerRemovesAMemberAndDismissesAMemberLeaves() throws Exception {
		start();
		zhang.join("503");
		// Peers join the rooms so their occupant lists can show who leaves; weekend is zhao's view
		// of room 503.
		MultiUserChat fans = zhang.join("502"), staffRoom = zhang.join("501"), weekend = zhao.join("503");

		// Grouptype 1 is passed as ChatActivity would pass it for this room.
		open("503", 1);
		assertEquals("[李店长, 张小红, 赵停用, +, -]", members());
		// In the five-entry grid, position 4 is "-", which turns on removal mode; the next click
		// on position 1 removes 张小红.
		grid().performItemClick(null, 4, 4); // "-"
		grid().performItemClick(null, 1, 1);
		app.settle();
		assertEquals("[李店长, 赵停用]", members());
		Message notice = zhao.next();
		// The remaining member gets a message with property type 14 whose body is the removed
		// member's global id.
		assertEquals(14, JivePropertiesManager.getProperty(notice, "type"));
		assertEquals(gid(10002), notice.getBody());
		// The removed member's occupant, the room address plus "/" plus gid(10002), leaves zhao's
		// occupant list.
		until(() -> !weekend.getOccupants().contains(room("503") + "/" + gid(10002)));
		// done leaves removal mode
		assertTrue(app.view("title_btn_right").isShown());
		// The title button ends removal mode, and the "+" and "-" entries return to the grid.
		app.click("title_btn_right");
		assertEquals("[李店长, 赵停用, +, -]", members());

		// The room owner gets a dissolve button; confirming it finishes the screen with RESULT_OK.
		app.click("dissolve_jiwai_group_btn");
		answer(null);
		assertTrue(ShadowToast.showedToast("已解散该群"));
		assertEquals(Activity.RESULT_OK, shadowOf(app.current).getResultCode());
		until(() -> ShadowToast.showedToast("您处的叽歪群周末活动筹备已被解散")); // IMservice saw the room destroyed
		try {
			// getRoomInfo throws XMPPErrorException once the room no longer exists, so reaching
			// the catch block means the test passes.
			MultiUserChat.getRoomInfo(zhang.conn, room("503"));
			fail("room 503 still there");
		} catch (XMPPException.XMPPErrorException gone) {
			// destroyed
		}

		// in a group someone else owns, the button leaves it (and only it)
		open("502", 0);
		assertEquals("[张小红, 李店长, 小鱼1]", members());
		assertEquals("退出该群", text("dissolve_jiwai_group_btn"));
		assertEquals("本群通过李店长发布的小喇叭建立", text("jygroup_create_by_textview")); // a group made from topic 700
		app.click("dissolve_jiwai_group_btn");
		answer(null);
		Message left = zhang.next();
		// Leaving sends the others a message with property type 12 whose body is the leaver's
		// nickname.
		assertEquals(12, JivePropertiesManager.getProperty(left, "type"));
		assertEquals("李店长", left.getBody());
		assertTrue(ShadowToast.showedToast("已退出该群"));
		until(() -> !fans.getOccupants().contains(room("502") + "/" + gid(10001)));
		assertNull(EETOPINApplication.getInstance().getGroupByGid(room("502")));
		// Only room 502 is left: the merchant's own occupant stays in room 501.
		assertTrue(staffRoom.getOccupants().contains(room("501") + "/" + gid(10001)));
	}
}
