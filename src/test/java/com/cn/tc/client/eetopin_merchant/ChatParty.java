package com.cn.tc.client.eetopin_merchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.im.IService;
import com.im.tim.TimManager;
import com.im.wildfire.ImClient;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A customer chatting with the merchant through the IM relay's HTTP (/im/send, /im/fetch), as the
 * customer's app would, plus the phone state and IM plumbing the chat tests share.
 */
public class ChatParty {
	private static final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
	public final String id, name, entId;

	public ChatParty(String id, String name, String entId) {
		this.id = id;
		this.name = name;
		this.entId = entId;
	}

	/** A phone with its storage mounted and the chat's permissions granted; notify settings at their defaults; no IM session. */
	public static void phone() {
		// Logging out first ensures no IM session leaks in from an earlier test.
		TIMManager.getInstance().logout(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AppConstants fixed its folders when the first test of this JVM loaded it; each test has its own storage
		AppConstants.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eetopin_merchant/";
		AppConstants.saveDir = AppConstants.rootDir + "save/";
		AppConstants.voiceDir = AppConstants.rootDir + "voice/";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		EETOPINApplication.notifyEnabled = true;
		EETOPINApplication.notifyMode = 0;
		EETOPINApplication.paySoundEnabled = true;
	}

	/** Runs the IM service MainTabActivity asked for (Robolectric only records the start). */
	public static IService startIm() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(IService.class.getName()));
		// startCommand(0, 1) passes no flags and start id 1.
		IService service = Robolectric.buildService(IService.class, intent).create().startCommand(0, 1).get();
		// The service is a message listener on the SDK singleton; tearDown must remove it.
		listeners.add(service);
		return service;
	}

	/** The IM SDKs are process singletons: drop this test's listeners and sessions. */
	public static void tearDown() {
		for (TIMMessageListener l : listeners) {
			TimManager.getInstance().removeMessageListener(l);
		}
		listeners.clear();
		TIMManager.getInstance().logout(null);
		ImClient.getInstance().disconnect();
	}

	/** From the customers tab (once its page has come in): the customer's row, then 发消息 on the detail screen. */
	public void openChat(AppDriver app) throws InterruptedException {
		View found = null;
		// Up to 20 settles for the customer's row to appear. If it never does, found stays null
		// and the click below throws.
		for (int tries = 0; found == null && tries < 20; tries++) {
			ListView list = (ListView) app.view("listview");
			for (int i = 0; found == null && i < list.getCount(); i++) {
				// A fresh row from the adapter, so rows scrolled off screen are searched too.
				View row = list.getAdapter().getView(i, null, list);
				found = name.equals(((TextView) row.findViewById(R.id.comstaff_name)).getText().toString()) ? row : null;
			}
			if (found == null) {
				app.settle();
			}
		}
		found.findViewById(R.id.customerLinearLayout).performClick();
		app.settle();
		app.click("contact_detail_chat");
		// The chat activity listens for messages and is removed in tearDown.
		listeners.add((TIMMessageListener) app.current);
	}

	/** Sends elements and the customer app's custom element (its name and chat type) to the merchant. */
	public long send(String merchant, JSONObject... elems) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject e : elems) {
			a.put(e);
		}
		// The custom element always goes last; its data is a JSON string, not an object.
		a.put(new JSONObject().put("type", "custom").put("data", new JSONObject().put("from_name", name)
				.put("from_user_id", id).put("chat_type", 1).put("ent_id", entId).toString()));
		return new JSONObject(http("/im/send", new JSONObject().put("sender", id).put("receiver", merchant)
				.put("group", false).put("elems", a).toString())).getLong("id");
	}

	public JSONArray fetch() throws Exception {
		return new JSONObject(http("/im/fetch?user=" + id, null)).getJSONArray("messages");
	}

	public static JSONObject text(String text) throws Exception {
		return new JSONObject().put("type", "text").put("text", text);
	}

	/** Custom data of a fetched message's custom element, empty if none. */
	public static JSONObject custom(JSONObject message) throws Exception {
		JSONArray elems = message.getJSONArray("elems");
		for (int i = 0; i < elems.length(); i++) {
			if (elems.getJSONObject(i).getString("type").equals("custom")) {
				return new JSONObject(elems.getJSONObject(i).getString("data"));
			}
		}
		return new JSONObject();
	}

	/** The relay polls every 300 ms on its own thread: idle the app until the condition holds (up to 8 s). */
	public static void waitFor(AppDriver app, BooleanSupplier condition) throws InterruptedException {
		// 40 rounds, each one settle plus 200 ms, before the final assert.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			app.settle();
			Thread.sleep(200);
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	public static String http(String path, String body) throws Exception {
		// The relay address comes from AppDriver.server(), which must have run first.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("eetopin.relay") + path).openConnection();
		if (body != null) {
			// setDoOutput turns the request into a POST; without a body it stays a GET.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// No error stream here: a status of 400 or above throws IOException.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
