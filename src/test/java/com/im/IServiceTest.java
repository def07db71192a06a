/*
 * Robolectric tests of how the merchant app reacts to IM events, driven through AppDriver and
 * ChatParty against a server that AppDriver starts once for the class. Each test logs a shop in
 * and starts IM, then causes an event from outside the app. The event is either a second login of
 * the same IM user, or a card payment made through the merchant API in the way a till makes it.
 * The helper pay chains two till calls: it creates an order, pays it with a card, and then checks
 * the notification that follows.
 */
package com.im;

import static com.cn.tc.client.eetopin_merchant.ChatParty.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.tencent.imsdk.TIMManager;
import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.ChatParty;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.LoginActivity;
import com.cn.tc.client.eetopin_merchant.activity.PayDetailActivity;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IServiceTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own AppDriver.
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

	/** One merchant-API call as the shop's till makes it (form POST, answer decrypted). */
	private static JSONObject till(String account, String path, String... params) throws Exception {
		// Every till call sends the md5 of "abc12345", so any account used here must have that
		// password.
		StringBuilder form = new StringBuilder("user_account=" + account + "&password=" + CommonUtils.md5("abc12345"));
		// The params come as name/value pairs, for example "ent_id","1","amt","12.50" gives
		// "&ent_id=1&amt=12.50". Only the values are URL-encoded, and an odd count throws
		// ArrayIndexOutOfBoundsException at params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// If the eetopin.api property is unset, the URL becomes "null" plus the path, and the URL
		// constructor throws MalformedURLException.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("eetopin.api") + path).openConnection();
		// Enabling output makes HttpURLConnection send the form as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// getInputStream throws on an HTTP error status. getJSONObject throws if the decrypted
			// answer has no bizobj object.
			return EncryptedJsonParser.parseEncryptedJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("bizobj");
		}
	}

	/** A customer pays amt with a card; the backend sends the payment notice to the merchant's IM id. */
	private Notification pay(String account, String entId, String card, String owner, String amt) throws Exception {
		// The order id from the first call is what the second call pays.
		String order = till(account, "shop/TcCard/CreateOrderNo", "ent_id", entId, "amt", amt).getString("order_id");
		JSONObject paid = till(account, "shop/TcCard/Activation2", "ent_id", entId, "order_id", order, "amt", amt,
				"card_no", card, "user_id", owner, "time", "" + System.currentTimeMillis() / 1000);
		assertEquals(1, paid.getInt("status"));
		NotificationManager nm = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		// Blocks until the app has posted a notification with id 2.
		waitFor(app, () -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		// amt is used verbatim, so "8.00" must appear as "收款8.00元" and not "收款8元".
		assertEquals("收款" + amt + "元", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("IM", n.getChannelId());
		// The notification's PendingIntent must open PayDetailActivity.
		assertEquals(PayDetailActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return n;
	}

	@Test
	public void loginOfTheSameImUserOnAnotherPhoneLogsTheMerchantOut() throws Exception {
		app.login("shop_a", "abc12345");
		ChatParty.startIm();
		// Waits until the IM SDK reports user 10001 as logged in before the second login.
		waitFor(app, () -> TIMManager.getInstance().getLoginUser().equals("10001"));
		ChatParty.http("/im/login", "{\"user\":\"10001\",\"sig\":\"sig-10001-a7f3\"}");
		waitFor(app, () -> app.current instanceof LoginActivity);
		// The latest toast text is passed as the assertion message, so a failure shows what was
		// actually shown.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("在其他设备登录"));
		// A logout must clear the stored userId and also log the IM SDK out.
		assertEquals("", SharedPrefs.getInstance(app.current).getString("userId", ""));
		assertEquals("", TIMManager.getInstance().getLoginUser());
	}

	@Test
	public void paymentNoticeOverTimIsNotifiedAndSpokenWithPayVoiceOn() throws Exception {
		app.login("shop_a", "abc12345");
		ChatParty.startIm();
		pay("shop_a", "1", "6288000000000001", "20001", "12.50");
		assertEquals("收款成功:12.50元", SpeechSynthesizer.lastSpoken());
	}

	@Test
	public void paymentNoticeOverWildfireIsNotifiedButNotSpokenWithPayVoiceOff() throws Exception {
		app.login("shop_b", "abc12345");
		ChatParty.startIm();
		// The flag is turned off after IM has started but before the payment arrives.
		EETOPINApplication.paySoundEnabled = false;
		// The earlier spoken text is kept so the assertion can prove nothing new was spoken;
		// assertEquals also accepts null here.
		String before = SpeechSynthesizer.lastSpoken();
		pay("shop_b", "2", "6288000000000056", "20056", "8.00");
		assertEquals(before, SpeechSynthesizer.lastSpoken());
	}
}
