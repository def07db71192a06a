/*
 * Tests the customer tab after logging in. It covers the first page of 50, keyword search, paging
 * up to 55 with a "no more" toast, refresh back to page 1, and the sort and filter popups. It also
 * covers falling back to the local CustomerInfoDao cache when the network is off, and recovery
 * after an error answer. A Volley request listener records each "shop/user/list" request body in
 * sent, so the tests check the query fields (keyword, page, pagesize, order_by, condition) along
 * with the shown rows. Each helper ends with idle(), so an assertion always sees the answered
 * state.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.CustomerInfoDao;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
	private final AppDriver app = new AppDriver();
	/** Bodies of the shop/user/list requests, in order. */
	private final List<String> sent = new ArrayList<>();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Before
	public void loginAndWatchTheList() {
		// Registered before login, so the very first list request is recorded too.
		EETOPINApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("shop/user/list")) {
				try {
					sent.add(new String(request.getBody(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					// A body that cannot be read fails the test instead of being skipped.
					throw new AssertionError(e);
				}
			}
		});
		app.login("shop_a", "abc12345");
		idle();
	}

	private ListView list() {
		return (ListView) app.view("listview");
	}

	private int count() {
		return list().getAdapter().getCount();
	}

	private CustomerInfo row(int i) {
		return (CustomerInfo) list().getAdapter().getItem(i);
	}

	private String last() {
		return sent.get(sent.size() - 1);
	}

	/** Lets the app's delayed refreshes fire, then waits for the answers. */
	private void idle() {
		// Advancing the main looper by 600 ms runs refreshes posted with a delay before waiting
		// for the answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		app.settle();
	}

	/** Scrolls the list to its top (dy > 0) or end and drags by dy: pull to refresh or to load more. */
	private void pull(int dy) {
		// A positive dy means pull down from the first row to refresh. A negative dy means push up
		// from the last row to load the next page.
		list().setSelection(dy > 0 ? 0 : count() - 1);
		idle();
		View layout = app.view("refreshLayout");
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
			// Every event has x 100 and y 300 + offset, so the drag spans dy pixels.
			MotionEvent ev = MotionEvent.obtain(t, t, step[0], 100, 300 + step[1], 0);
			layout.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
	}

	private void search(String keyword) {
		EditText field = (EditText) app.view("contacts_edt_search");
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** Title button, then the sort (true) or filter popup, then its upper or lower choice. */
	private void choose(boolean sort, boolean upper) {
		app.click("title_btn_right");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first popup picks the sort or filter menu, and the second popup that opens offers
		// its two choices.
		popup.getContentView().findViewById(sort ? R.id.orderTextView : R.id.selectTextView).performClick();
		idle();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(upper ? R.id.upTextView : R.id.downTextView).performClick();
		idle();
	}

	@Test
	public void customerTabShowsRowsAndSearches() {
		assertEquals(50, count());
		// The first load has an empty keyword and asks for 50 rows.
		assertTrue(last(), last().contains("keyword=&") && last().contains("pagesize=50"));
		search("王芳");
		assertEquals(1, count());
		View item = list().getChildAt(0);
		assertEquals("小鱼1", ((TextView) item.findViewById(R.id.comstaff_name)).getText().toString());
		// A VIP customer shows the vipImageView icon; a customer without an avatar gets the face
		// drawable.
		assertEquals(View.VISIBLE, item.findViewById(R.id.vipImageView).getVisibility());
		ImageView avatar = item.findViewById(R.id.comstaff_head_view);
		assertEquals(R.drawable.face, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		search("李艳");
		assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.vipImageView).getVisibility());
		search("无此人");
		assertEquals(0, count());
		// An empty result also shows this toast.
		assertEquals("没有客户哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesAccumulateAndRefreshStartsAgainInListAndCache() {
		CustomerInfoDao dao = CustomerInfoDao.getInstance(app.current);
		pull(-1000);
		assertTrue(last(), last().contains("page=2"));
		// Page 2 adds 5 rows to the 50, and the cache keeps all 55.
		assertEquals(55, count());
		assertEquals(55, dao.getAllOrderedByLetter().size());
		pull(-1000);
		assertEquals(55, count());
		// A third page brings nothing, so the count stays at 55 and the toast shows.
		assertEquals("没有更多的客户了", ShadowToast.getTextOfLatestToast());
		pull(1000);
		// Refresh starts again at page 1 and replaces both the list and the cache with 50 rows.
		assertTrue(last(), last().contains("page=1&"));
		assertEquals(50, count());
		assertEquals(50, dao.getAllOrderedByLetter().size());
	}

	@Test
	public void titlePopupsSortByTimeAndFilterActiveCustomers() {
		choose(true, false);
		// The lower sort choice sends order_by=2 and rows come newest login first; the filter
		// keeps its condition=1.
		assertTrue(last(), last().contains("order_by=2") && last().contains("condition=1"));
		for (int i = 1; i < count(); i++) {
			assertTrue(row(i - 1).getLogin_time() >= row(i).getLogin_time());
		}
		choose(false, false);
		assertTrue(last(), last().contains("order_by=2") && last().contains("condition=2"));
		// The lower filter choice sends condition=2, which leaves 46 customers.
		assertEquals(46, count());
		choose(true, true);
		choose(false, true);
		// Both upper choices go back to order_by=1 and condition=1.
		assertTrue(last(), last().contains("order_by=1") && last().contains("condition=1"));
		assertEquals(50, count());
	}

	@Test
	public void withoutNetworkTheListComesFromTheCache() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.current.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		String api = AppConstants.apiBaseUrl;
		// The port comes from a socket that is closed at once, so requests to it fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConstants.apiBaseUrl = "http://localhost:" + closed.getLocalPort() + "/";
		}
		try {
			choose(true, false);
		} finally {
			// The address is restored even if choose fails, so later tests reach the server.
			AppConstants.apiBaseUrl = api;
		}
		// The sorted list of 50 is built from the cached rows.
		assertEquals(50, count());
		for (int i = 1; i < count(); i++) {
			assertTrue(row(i - 1).getLogin_time() >= row(i).getLogin_time());
		}
	}

	@Test
	public void anErrorAnswerEndsTheRefresh() {
		SharedPrefs prefs = SharedPrefs.getInstance(app.current);
		// The stored password is used for the next request, which is answered with an error.
		prefs.putString("password", "wrong123");
		pull(1000);
		assertEquals("账号或密码有误，请重新登录", ShadowToast.getTextOfLatestToast());
		prefs.putString("password", "abc12345");
		// A later search still works, so the failed refresh did not leave the list stuck.
		search("王芳");
		assertEquals(1, count());
	}
}
