/*
 * Robolectric tests drive the merchant app's chat screen end to end through AppDriver and a
 * ChatParty customer. They send text with an emoji, a camera photo and a voice note, check the
 * rows stored by ChatMessageDao, and compare them field by field with what the customer side
 * fetches. The server starts once per class, the phone is set up before each test and the IM side
 * is torn down after it. Each test logs in, opens one customer's chat, then waits on a stored
 * row's send state before checking the customer's copy; the tests expect 0 once a message has gone
 * out and 1 when it has failed.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static com.cn.tc.client.eetopin_merchant.ChatParty.custom;
import static com.cn.tc.client.eetopin_merchant.ChatParty.text;
import static com.cn.tc.client.eetopin_merchant.ChatParty.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.ChatParty;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;
import com.im.message.ChatMessageHelper;
import com.tencent.imsdk.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailActivityTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own driver and
	 * screen state.
	 */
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

	/**
	 * Reads up to 100 stored messages between the two ids, starting at offset 0, through the shown
	 * activity's context. The tests index 0, 1 and 2 in the order this query returns.
	 */
	private List<ChatMessageItem> stored(String me, String peer) {
		return ChatMessageDao.getInstance(app.current).queryPage(me, peer, 0, 100);
	}

	/**
	 * Asks the adapter for a new row view instead of taking a ListView child, so a row can be
	 * checked even when it is not laid out on screen.
	 */
	private View row(int index) {
		ListView list = (ListView) app.view("chat_msg_list");
		return list.getAdapter().getView(index, null, list);
	}

	@Test
	public void textOverTimIsSentWithEmojiResentAfterAFailureAndAnswered() throws Exception {
		ChatParty customer = new ChatParty("20001", "小鱼1", "1");
		app.login("shop_a", "abc12345");
		customer.openChat(app);

		// An empty box is refused with a toast before anything is stored.
		app.click("send");
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		app.type("messageText", "你好");
		app.click("chat_btn_face");
		GridView faces = (GridView) app.view("chat_gridview_face");
		// Tapping the first face cell adds that face's text to the box, so the sent text holds
		// both the face text and the typed words.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String typed = ((TextView) app.view("messageText")).getText().toString();
		assertTrue(typed, typed.contains(FaceData.faceTexts[0]) && typed.contains("你好"));
		// The IM service has not logged in yet: the send fails and the SDK logs in again
		app.click("send");
		// The first send is expected to fail: one row is stored with state 1, and the customer
		// receives nothing.
		waitFor(app, () -> stored("10001", "20001").size() == 1 && stored("10001", "20001").get(0).getSend_state() == 1);
		assertEquals(0, customer.fetch().length());
		// The resend is only tried after the SDK's login user has become the merchant id 10001.
		waitFor(app, () -> TIMManager.getInstance().getLoginUser().equals("10001"));
		// The row's red failure marker opens a dialog whose first item resends the same stored
		// row, which then turns to state 0.
		row(0).findViewById(R.id.chat_fail_red).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(app, () -> stored("10001", "20001").get(0).getSend_state() == 0);
		JSONArray got = customer.fetch();
		assertEquals(1, got.length());
		// The customer gets the exact typed text, face text included, in the first elem. The
		// custom payload carries the sender id, the customer's name and chat type 1.
		assertEquals(typed, got.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));
		JSONObject data = custom(got.getJSONObject(0));
		assertEquals("10001", data.getString("from_user_id"));
		assertEquals("小鱼1", data.getString("to_name"));
		assertEquals(1, data.getInt("chat_type"));

		// Once the IM side is up, the customer's reply shows as a text row and is stored second,
		// after the merchant's message.
		ChatParty.startIm();
		customer.send("10001", text("在吗"));
		waitFor(app, () -> app.screen().contains("[chat_row_text] 在吗"));
		assertEquals(2, stored("10001", "20001").size());
		assertEquals("在吗", stored("10001", "20001").get(1).getBody());
		// read at once: the open chat is not counted unread
		assertEquals(0, new com.cn.tc.client.eetopin_merchant.storage.SharedPrefs("PREF_NAME_IM_NEW_COUNT", app.current).getInt("20001", 0));
	}

	@Test
	public void textOverWildfireBothWaysThenCopyAndDelete() throws Exception {
		ChatParty customer = new ChatParty("20056", "麦兜56", "2");
		app.login("shop_b", "abc12345");
		customer.openChat(app);
		// The IM starts only after the chat is open, so the open chat learns of the login only
		// through the broadcast. The test checks that the broadcast was sent and that exactly one
		// receiver is registered for it.
		ChatParty.startIm();
		app.settle();
		// the service's login notice reaches the open chat, which rebuilds its conversation
		Intent loggedIn = new Intent("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.filterEquals(loggedIn)));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(loggedIn).size());

		app.type("messageText", "有货吗");
		app.click("send");
		// Here the IM is already logged in, so the first send is expected to go out with state 0
		// and no resend.
		waitFor(app, () -> stored("10011", "20056").size() == 1 && stored("10011", "20056").get(0).getSend_state() == 0);
		JSONArray got = customer.fetch();
		assertEquals("有货吗", got.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));

		customer.send("10011", text("有的，要几斤"));
		waitFor(app, () -> app.screen().contains("[chat_row_text] 有的，要几斤"));
		assertEquals("有的，要几斤", stored("10011", "20056").get(1).getBody());

		// A long press on a text row opens a dialog. Item 0 copies the text to the clipboard; item
		// 1 deletes the message from the store and from the screen. Row 1 is the customer's reply
		// and row 0 the merchant's own message.
		row(1).findViewById(R.id.chat_row_text).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("有的，要几斤", clip.getPrimaryClip().getItemAt(0).getText().toString());
		row(0).findViewById(R.id.chat_row_text).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		app.settle();
		assertEquals(1, stored("10011", "20056").size());
		assertTrue(app.screen(), !app.screen().contains("有货吗"));
	}

	@Test
	public void cameraPhotoIsUploadedThenSentWithItsUrl() throws Exception {
		ChatParty customer = new ChatParty("20005", "橙子5", "1");
		app.login("shop_a", "abc12345");
		ChatParty.startIm();
		customer.openChat(app);
		app.click("chat_btn_add");
		app.click("chat_btn_camera");
		// peek leaves the camera intent in the queue; the getNext call further down removes it, so
		// the second camera tap's intent is the next one taken.
		Intent camera = shadowOf(app.current).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to (the FileProvider's "app" root)
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x11, 0x22, 0x33};
		// Only the output URI's last path segment is joined to AppConstants.saveDir, so the app
		// must name the photo by that segment under that directory.
		Files.write(new File(AppConstants.saveDir, out.getLastPathSegment()).toPath(), photo);
		// The result carries no data intent, so the app has to read the photo from the file it
		// named.
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(app, () -> stored("10001", "20005").size() == 1 && stored("10001", "20005").get(0).getSend_state() == 0);

		ChatMessageItem item = stored("10001", "20005").get(0);
		// Type 1 is what the test expects for an image; the voice test expects 2.
		assertEquals(1, item.getMessage_type());
		String url = ChatMessageHelper.getUrl(item);
		// The stored url must lie under the API's files/ path, and downloading it must give back
		// the same six bytes that were written.
		assertTrue(url, url.startsWith(System.getProperty("eetopin.api") + "files/"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(photo, in.readAllBytes()));
		}
		// The customer's message has type image in its first elem and the uploaded url in the text
		// of its third elem.
		JSONArray elems = customer.fetch().getJSONObject(0).getJSONArray("elems");
		assertEquals("image", elems.getJSONObject(0).getString("type"));
		assertEquals(url, elems.getJSONObject(2).getString("text"));

		// a shot the camera leaves empty is refused by the server: the message is marked failed and can be resent
		shadowOf(app.current).getNextStartedActivityForResult();
		app.click("chat_btn_camera");
		camera = shadowOf(app.current).getNextStartedActivityForResult().intent;
		out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A zero-byte photo: the upload is expected to be refused, leaving a second row in state 1
		// with its failure marker shown.
		Files.write(new File(AppConstants.saveDir, out.getLastPathSegment()).toPath(), new byte[0]);
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(app, () -> stored("10001", "20005").size() == 2 && stored("10001", "20005").get(1).getSend_state() == 1);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.chat_fail_red).getVisibility());
	}

	/** The microphone: Robolectric's recorder writes nothing, this one leaves a short recording at its output path. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * After the base shadow's stop, writes 12 fixed bytes to the output path the app gave the
		 * recorder. stop() declares no checked exception, so an IOException is rethrown unchecked.
		 * The voice test waits for a fetched file of length 12, which is this array's size.
		 */
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void voiceNoteIsRecordedUploadedSentAndAReplyIsFetchedAndPlayed() throws Exception {
		ChatParty customer = new ChatParty("20057", "豆豆57", "2");
		app.login("shop_b", "abc12345");
		ChatParty.startIm();
		customer.openChat(app);
		app.click("chat_btn_audio_text");
		View record = app.view("chat_btn_record");
		// Holds the record button for 1300 ms of real time between the down and up events, so the
		// note lasts at least one second, as the duration check below expects.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1300);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(app, () -> stored("10011", "20057").size() == 1 && stored("10011", "20057").get(0).getSend_state() == 0);

		ChatMessageItem item = stored("10011", "20057").get(0);
		assertEquals(2, item.getMessage_type());
		long seconds = ChatMessageHelper.getDuration(item);
		assertTrue(seconds >= 1);
		JSONObject sound = customer.fetch().getJSONObject(0).getJSONArray("elems").getJSONObject(0);
		assertEquals("sound", sound.getString("type"));
		// The sound elem's duration and url must match what was stored for the sent note.
		assertEquals(seconds, sound.getLong("duration"));
		assertEquals(ChatMessageHelper.getUrl(item), sound.getString("url"));

		// the customer answers with the same clip twice within a second: each note is fetched to the phone into
		// its own file, then plays on a tap
		customer.send("10011", new JSONObject().put("type", "sound").put("url", sound.getString("url")).put("duration", 3));
		customer.send("10011", new JSONObject().put("type", "sound").put("url", sound.getString("url")).put("duration", 7));
		waitFor(app, () -> stored("10011", "20057").size() == 3);
		String local = ChatMessageHelper.getFilePath(stored("10011", "20057").get(1));
		assertNotEquals(local, ChatMessageHelper.getFilePath(stored("10011", "20057").get(2)));
		// 12 bytes is what Microphone.stop writes, so the fetched file is complete.
		waitFor(app, () -> new File(local).length() == 12);
		// The player shadow gives a 3000 ms clip only for the local file and null for any other
		// source. Tapping the row's bubble must start playback, which shows the playing text in
		// the time label.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(local)) ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
		row(1).findViewById(R.id.chat_tmp_bk).performClick();
		app.settle();
		assertTrue(app.screen(), app.screen().contains("[chat_row_text_time] 播放中..."));
	}
}
