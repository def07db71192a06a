/*
 * Robolectric tests for the topic detail screen, reached from the publish tab's topic list through
 * PublishFragmentTest's helpers. One test checks the loaded web page, the liker and forwarder
 * grids, and paging through the comments. The other posts a comment, then a reply with an album
 * photo from the send-comment screen, reloads to check what the server kept, and finally makes the
 * photo upload fail by deleting the file before sending. The server starts once for the class.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.entity.TopicComment;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragmentTest;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Logs in, switches to the topics tab and scans the rows for the title. The row < 0 test stops
	 * the loop at the first match; without a match row stays -1.
	 */
	private ListView openTopic(String title) {
		ListView list = PublishFragmentTest.openPublishTab(app);
		app.click("tabRightBtn");
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
			row = title.equals(((Topic) list.getAdapter().getItem(i)).getTitle()) ? i : -1;
		}
		// a tap on the topic's text opens it as a tap on its row does
		PublishFragmentTest.row(app, list, row, R.id.content_text).performClick();
		app.settle();
		assertTrue(app.current instanceof TopicDetailActivity);
		return (ListView) app.view("msg_detail_listview");
	}

	private TopicComment comment(ListView comments, int position) {
		return (TopicComment) comments.getAdapter().getItem(position);
	}

	@Test
	public void detailShowsTheTopicsPageLikersForwardersAndCommentsPageByPage() throws Exception {
		ListView comments = openTopic("大家最喜欢哪款茄子？");
		// The web view's last loaded URL is fetched over the network to check that the page holds
		// the topic's title and body.
		String page = shadowOf((WebView) app.view("topic_detail_webview")).getLastLoadedUrl();
		try (InputStream in = new URL(page).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("大家最喜欢哪款茄子？") && html.contains("店里新到三种茄子，欢迎留言说说你的做法。"));
		}
		assertEquals(3, ((GridView) app.view("gridview_zan")).getAdapter().getCount());
		assertEquals(1, ((GridView) app.view("gridview_zhuanfa")).getAdapter().getCount());
		// The total comes from the label and must exceed 10. The first page shows 10, and one pull
		// up on the scroll view must bring the count to the full total.
		int total = Integer.parseInt(((TextView) app.view("comment_total_tv")).getText().toString());
		assertTrue(total > 10);
		assertEquals(10, comments.getAdapter().getCount());
		PublishFragmentTest.pull(app, app.view("scrollview"), true);
		assertEquals(total, comments.getAdapter().getCount());
		assertEquals("红烧茄子最好吃！", comment(comments, total - 1).getContent());
	}

	@Test
	public void commentAndReplyWithAPhotoAreSentAndShown() throws Exception {
		String photo = Photos.add("Camera", 1)[0];
		// Write permission is granted before the screen opens, so the photo picker is reachable
		// without a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ListView comments = openTopic("晒晒你的早餐");
		int total = comments.getAdapter().getCount();
		app.click("title_btn_right");
		PublishFragmentTest.popupView(R.id.replyTextView).performClick();
		app.settle();
		assertTrue(app.current instanceof TopicSendCommentActivity);
		// An empty comment is refused with a toast, and a filled one succeeds. After going back,
		// it sits at position 0 and the total label has grown by one.
		app.click("send_comment_layout_send_icon");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		app.type("send_comment_layout_edittext", "周末去店里看看");
		app.click("send_comment_layout_send_icon");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		app.back();
		assertEquals("周末去店里看看", comment(comments, 0).getContent());
		assertEquals(String.valueOf(total + 1), ((TextView) app.view("comment_total_tv")).getText().toString());

		TopicComment target = comment(comments, 1);
		// Tapping comment 1 opens the editor as a reply, with the target's name in the hint.
		comments.performItemClick(comments.getChildAt(1), 1, 1);
		app.settle();
		assertEquals("回复 " + target.getUsername(), ((TextView) app.view("send_comment_layout_edittext")).getHint().toString());
		app.click("send_comment_layout_more_icon");
		app.click("send_comment_layout_ablum_btn");
		Activity editor = app.current;
		// The album button starts ACTION_PICK. The test looks up the photo's MediaStore id by its
		// file path and returns that content URI as the pick result.
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked;
		try (android.database.Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[] {photo}, null)) {
			row.moveToFirst();
			picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
			shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		}
		app.type("send_comment_layout_edittext", "谢谢推荐");
		app.click("send_comment_layout_send_icon");
		app.back();
		assertEquals("回复 " + target.getUsername() + ": 谢谢推荐", comment(comments, 0).getContent());

		// A pull down reloads from the server. The sent reply keeps its prefix, its image url lies
		// under the API's files/ path, and it is addressed to the target's user id.
		PublishFragmentTest.pull(app, app.view("scrollview"), false);
		TopicComment sent = comment(comments, 0);
		assertEquals("回复 " + target.getUsername() + ": 谢谢推荐", sent.getContent());
		assertTrue(sent.getImages(), sent.getImages().startsWith(AppConstants.apiBaseUrl + "files/"));
		assertEquals(target.getUser_id(), sent.getTo_user_id());

		// the picked photo is gone when the comment is sent: the upload is refused, and the comment can be sent again
		app.click("title_btn_right");
		PublishFragmentTest.popupView(R.id.replyTextView).performClick();
		app.settle();
		app.click("send_comment_layout_more_icon");
		app.click("send_comment_layout_ablum_btn");
		pick = shadowOf(app.current).getNextStartedActivityForResult().intent;
		shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The file is deleted after the pick but before the send. With invalid image data
		// disallowed, decoding it yields no bitmap, so sending fails with a toast and the send
		// button is enabled again.
		new java.io.File(photo).delete();
		// as on a phone, a file that is gone decodes to no bitmap
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		app.type("send_comment_layout_edittext", "好的");
		app.click("send_comment_layout_send_icon");
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		assertTrue(app.view("send_comment_layout_send_icon").isEnabled());
	}
}
