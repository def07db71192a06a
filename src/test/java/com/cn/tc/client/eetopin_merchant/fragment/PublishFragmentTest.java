/*
 * Robolectric tests for the publish tab's notice, topic and dynamic lists, which share one
 * ListView switched by tab buttons. The static helpers open the tab, pull a refresh layout, find
 * shown popup views, list titles, dump TopicDao's cached rows and reach a list row's view;
 * TopicDetailActivityTest reuses several of them. The tests cover paging, the goods web page,
 * deleting notices, hiding and showing topics, and falling back to cached rows when the API cannot
 * be reached.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.NoticeDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.TopicDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.WebViewActivity;
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.DynamicListItem;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishFragmentTest {
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** Logs in as the brand merchant and opens the publish tab, which shows its notices. */
	public static ListView openPublishTab(AppDriver app) {
		app.login("shop_a", "abc12345");
		((TabHost) app.current.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		app.settle();
		return (ListView) app.view("listview");
	}

	/**
	 * A finger scrolling the list (or scroll view) in a refresh layout to its end and dragging on
	 * (up: loads the next page), or to its top and dragging down (reloads).
	 */
	public static void pull(AppDriver app, View content, boolean up) {
		// Scrolls to the last item (up) or the first, then settles so the layout sees the new
		// position before the drag.
		if (content instanceof ListView) {
			((ListView) content).setSelection(up ? ((ListView) content).getCount() - 1 : 0);
		} else {
			// An offset of 100000 goes past any content, reaching the bottom.
			content.scrollTo(0, up ? 100000 : 0);
		}
		app.settle();
		// The content's parent takes the gesture: down, two moves and up, 50 ms apart. Pulling up
		// moves y 600, 500, 300, 0; pulling down mirrors each value as 600 - y, giving 0, 100,
		// 300, 600.
		View layout = (View) content.getParent();
		long t = SystemClock.uptimeMillis();
		float[] ys = {600, 500, 300, 0};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, up ? ys[i] : 600 - ys[i], 0));
		}
		app.settle();
	}

	/** The shown view with this id in a popup window over the screen. */
	public static View popupView(int id) {
		// Searches every window root, popup windows included, and returns the first shown view
		// with the id; an AssertionError reports when none is found.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View view = root.findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("no popup view " + id);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Topic) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * One entry per cached row, each followed by a space. Notices give their ant id; topics give
	 * topic id, a slash and the hide flag, e.g. 42/1 for hidden topic 42.
	 */
	static String cache(int type) {
		StringBuilder rows = new StringBuilder();
		for (Topic t : TopicDao.getInstance(RuntimeEnvironment.getApplication()).findByNoticeTopic(type)) {
			rows.append(type == Topic.NOTICE ? t.getAnt_id() : t.getTopic_id() + "/" + t.getIs_hide()).append(' ');
		}
		return rows.toString();
	}

	/** The view with this id in the list's row at position, scrolled into sight. */
	public static View row(AppDriver app, ListView list, int position, int id) {
		list.setSelection(position);
		app.settle();
		// The child index is the position minus the first visible position; for example, position
		// 12 with row 5 first on screen is child 7.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** Taps the row's hide (or show) button and confirms. */
	private void toggleHide(ListView list, int row) {
		row(app, list, row, R.id.hide).performClick();
		// The dialog's first item confirms the toggle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.settle();
	}

	@Test
	public void listsNoticesTopicsAndDynamicsPageByPage() throws Exception {
		ListView list = openPublishTab(app);
		// The first page holds 10 notices. After one pull up, every title must be distinct and the
		// last must be 欢迎关注.
		assertEquals(10, list.getAdapter().getCount());
		pull(app, list, true);
		List<String> notices = titles(list);
		assertTrue(notices.size() > 10);
		assertEquals(notices.size(), new HashSet<String>(notices).size());
		assertEquals("欢迎关注", notices.get(notices.size() - 1));

		app.click("tabRightBtn");
		List<String> topics = titles(list);
		assertTrue(topics.containsAll(java.util.Arrays.asList("晒晒你的早餐", "试吃反馈", "周末亲子活动")));
		pull(app, list, true);
		// A pull up must not change the topic list, so every topic comes in its first load.
		assertEquals(topics, titles(list));

		app.click("tabDynamicBtn");
		DynamicListItem first = (DynamicListItem) list.getAdapter().getItem(0);
		list.getChildAt(0).performClick();
		app.settle();
		assertTrue(app.current instanceof WebViewActivity);
		WebView web = (WebView) app.view("webview_activity_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		// The dynamic row opens a web view on its goods url with &merchant=1 added.
		assertEquals(first.getGoods_url() + "&merchant=1", url);
		assertTrue(url, url.matches(".*/goods/\\d+\\?ent_id=1&merchant=1"));
		// a link followed in the page: the back key returns to the goods page, then closes the screen
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Thread.sleep(500);
		String link = ((DynamicListItem) list.getAdapter().getItem(1)).getGoods_url();
		shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		app.current.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(app.current.isFinishing());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		app.current.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void noticeDetailAndLongPressDeleteTheNoticeFromListAndCache() {
		ListView list = openPublishTab(app);
		Activity main = app.current;
		// A new notice is published first, so the two deletions below remove rows at the top of
		// the list.
		app.click("editBtn");
		app.type("titleEditText", "临时公告");
		app.type("contentEditText", "稍后删除");
		app.click("publishTextView");
		app.back();
		Topic first = (Topic) list.getAdapter().getItem(0);
		Topic second = (Topic) list.getAdapter().getItem(1);
		assertTrue(cache(0).contains(first.getAnt_id() + " "));
		row(app, list, 0, R.id.noticeLinearLayout).performClick();
		app.settle();
		assertTrue(app.current instanceof NoticeDetailActivity);
		assertEquals(first.getContent(), ((TextView) app.view("notice_detail_content")).getText().toString());
		app.click("title_btn_right");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.settle();
		assertEquals(app.current.getString(R.string.delete_notice_success), ShadowToast.getTextOfLatestToast());
		// Going back must return the same main activity instance, whose list has lost the deleted
		// notice in both the list and the cache.
		assertTrue(app.back() == main);
		assertFalse(titles(list).contains(first.getTitle()));
		assertFalse(cache(0).contains(first.getAnt_id() + " "));

		// A long press deletes through dialog item 0 without opening the detail screen.
		row(app, list, 0, R.id.noticeLinearLayout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.settle();
		assertFalse(titles(list).contains(second.getTitle()));
		assertFalse(cache(0).contains(second.getAnt_id() + " "));
	}

	@Test
	public void topicHiddenFromItsRowAndShownFromItsDetail() {
		ListView list = openPublishTab(app);
		app.click("tabRightBtn");
		int row = titles(list).indexOf("晒晒你的早餐");
		Topic topic = (Topic) list.getAdapter().getItem(row);
		toggleHide(list, row);
		// After hiding, the button reads 显示 and the cache holds the /1 flag. Showing the topic
		// from its detail popup brings back 隐藏 and /0.
		assertEquals("显示", ((TextView) row(app, list, row, R.id.hide)).getText().toString());
		assertTrue(cache(1), cache(1).contains(topic.getTopic_id() + "/1"));

		row(app, list, row, R.id.topicLinearLayout).performClick();
		app.settle();
		assertTrue(app.current instanceof TopicDetailActivity);
		app.click("title_btn_right");
		TextView hideItem = (TextView) popupView(R.id.hideTopicTextView);
		assertEquals(app.current.getString(R.string.show_topic), hideItem.getText().toString());
		hideItem.performClick();
		app.settle();
		assertEquals(app.current.getString(R.string.show_topic_success), ShadowToast.getTextOfLatestToast());
		app.back();
		assertEquals("隐藏", ((TextView) row(app, list, row, R.id.hide)).getText().toString());
		assertTrue(cache(1), cache(1).contains(topic.getTopic_id() + "/0"));
	}

	@Test
	public void offlineTheTabsShowTheirOwnCachedRowsWithTheLastHideState() {
		ListView list = openPublishTab(app);
		List<String> notices = titles(list);
		app.click("tabRightBtn");
		int row = titles(list).indexOf("周末亲子活动");
		toggleHide(list, row);
		List<String> topics = titles(list);

		String api = AppConstants.apiBaseUrl;
		// Points the API at an address the requests cannot reach; the finally block restores it so
		// later steps and tests reach the server.
		AppConstants.apiBaseUrl = "http://127.0.0.1:1/";
		try {
			// The toggle fails offline, so the row stays hidden. Both tabs show the same rows they
			// showed online, read from the cache, with the hide flag still 1.
			toggleHide(list, row);
			assertEquals("显示", ((TextView) row(app, list, row, R.id.hide)).getText().toString());
			app.click("tabLeftBtn");
			assertEquals(notices, titles(list));
			app.click("tabRightBtn");
			assertEquals(topics, titles(list));
			assertEquals(1, ((Topic) list.getAdapter().getItem(row)).getIs_hide());
		} finally {
			AppConstants.apiBaseUrl = api;
		}
		// Back online, one more toggle shows the topic, and reloading both tabs gives a hide flag
		// of 0.
		toggleHide(list, row);
		app.click("tabLeftBtn");
		app.click("tabRightBtn");
		assertEquals(0, ((Topic) list.getAdapter().getItem(titles(list).indexOf("周末亲子活动"))).getIs_hide());
	}
}
