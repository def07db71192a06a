/*
 * Drives SubContactsActivity in its group-recipients mode after logging in against the test
 * server. Each picker starts with nothing selected and a given list of fixed members. The tests
 * tap rows in the expandable department tree, search by name, pinyin or mobile, and confirm with
 * the title's right button. Helpers flatten adapters and result lists into bracketed name strings,
 * so a whole selection is checked in one assertion. picked() reads the result code and intent that
 * the picker sets.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static com.cn.tc.client.eetopin_merchant.XmppPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.dao.ComStaffDao;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.entity.ExpandData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubContactsActivityTest {
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in this class, so every test logs in against the same server.
		AppDriver.server();
	}

	/** Opened as GroupSettingActivity's "+" does: nothing picked yet, the current members fixed. */
	private Activity open(ArrayList<ComStaff> fixed) {
		// Drops the static DatabaseHelper left in the process before logging in, so this test does
		// not reuse an earlier test's instance.
		DatabaseHelper.mDatabaseHelper = null;
		app.login("shop_a", "abc12345");
		return app.start(SubContactsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubContactsActivity.class)
				.setAction("ACTION_SELECT_RECIPIENTS_GROUP").putExtra("SELECT_RECIPIENTS_LIST", new ArrayList<ComStaff>())
				.putExtra("SELECT_RECIPIENTS_LIST_NOCHANGE", fixed));
	}

	private static ComStaff staff(int userId, String name) {
		ComStaff s = new ComStaff();
		s.setUser_id(userId);
		s.setUsername(name);
		return s;
	}

	/** Opens the department of the first row of that name and taps the row. */
	private void tap(String name) {
		// Scans every group and child in order, so a person listed in several departments is
		// tapped in the first one.
		ExpandableListView tree = (ExpandableListView) app.view("contacts_expandlistview");
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (name.equals(((ComStaff) a.getChild(g, c)).getUsername())) {
					// The group is expanded first because getFlatListPosition only maps children
					// of expanded groups.
					tree.expandGroup(g);
					tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return;
				}
			}
		}
		// An unknown name fails the test instead of tapping nothing.
		throw new AssertionError("no " + name);
	}

	private static String names(List<?> list) {
		List<String> names = new ArrayList<String>();
		for (Object s : list) {
			// A department is written as its name followed by its staff, for example "门店[A, B]"; a
			// staff entry is written as its username.
			names.add(s instanceof ExpandData ? ((ExpandData) s).getDepartmentName() + names(((ExpandData) s).getmComStaffList()) : ((ComStaff) s).getUsername());
		}
		return names.toString();
	}

	private static List<Object> items(Adapter a) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private String picked(Activity picker) {
		app.click("title_btn_right");
		// The confirmed picker must answer with result code 4.
		assertEquals(4, shadowOf(picker).getResultCode());
		return names((List<ComStaff>) shadowOf(picker).getResultIntent().getSerializableExtra("SELECT_RECIPIENTS_LIST"));
	}

	@Test
	public void staffTreeIsPickedFromAndSearchedByNamePinyinMobile() throws Exception {
		Activity picker = open(new ArrayList<ComStaff>(List.of(staff(10001, "李店长"))));
		// A person in two departments appears under both, so the tree holds the same staff twice.
		assertEquals("[客服组[李店长, 张小红], 门店[李店长, 张小红], 仓库[赵停用]]", names(EETOPINApplication.getInstance().getExpandDatas()));
		assertTrue(ComStaffDao.getInstance(picker).hasStaff());
		// This person is in the fixed list, so tapping does not add them to the new picks.
		tap("李店长"); // already a member: stays as it is
		tap("张小红");
		tap("赵停用");
		// The second tap deselects; the search below selects this person again.
		tap("赵停用");

		app.click("contacts_search_edit");
		Activity search = app.current;
		ListView found = (ListView) app.view("search_listview");
		// staff of the 客服组 are listed there as well, so they are found twice
		for (String[] q : new String[][] {{"赵", "[赵停用]"}, {"zhangxiao", "[张小红, 张小红]"}, {"13800000001", "[李店长, 李店长]"}, {"zhaoting", "[赵停用]"}}) {
			app.type("search_contacts_edit", q[0]);
			// Results are filtered while typing, so the list is polled until it matches.
			until(() -> q[1].equals(names(items(found.getAdapter()))));
		}
		// Picks the first hit of the last query, the person deselected in the tree above.
		found.performItemClick(null, 0, 0);
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The search activity's result is handed to the picker by hand.
		shadowOf(picker).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Later clicks and view lookups act on the picker again.
		app.current = picker;
		// Only new picks are returned; the fixed member is left out.
		assertEquals("[张小红, 赵停用]", picked(picker));
	}

	@Test
	public void atMost200MembersWithTheFixedOnes() {
		ArrayList<ComStaff> fixed = new ArrayList<ComStaff>();
		// 199 fixed members plus one pick reaches the 200 limit, so the second tap is refused.
		for (int i = 0; i < 199; i++) {
			fixed.add(staff(30000 + i, "成员" + i));
		}
		Activity picker = open(fixed);
		tap("张小红");
		tap("赵停用");
		assertEquals("[张小红]", picked(picker));
	}
}
