/*
 * Tests the main screen's four tabs and the "me" tab's features against the local server. Covered
 * are tab switching, the unread dot on the message tab, back twice to quit, a minor and a forced
 * version update with the package download, the rows each merchant sees, password change, the
 * feedback limit, notify settings after a simulated restart, the about page, logout, and the
 * weekly error-log upload. Static helpers adjust Robolectric's package manager, network, and tab
 * host so the flows take the same paths as on a phone. Two prefs stores are in play: the session
 * one from getInstance and the named "sharedpref_others" one.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.service.DLService;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.ErrorLog;
import com.im.IService;
import com.im.message.ChatMessageHelper;
import com.tencent.imsdk.TIMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainTabAndSettingsTest {
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	private static SharedPrefs session() {
		return SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	private static SharedPrefs others() {
		return new SharedPrefs("sharedpref_others", RuntimeEnvironment.getApplication());
	}

	/** The version of the installed app (the manifest's, unless a test installs an older one). */
	private static void installed(String version) {
		// Sets versionName on the package info the package manager returns, so the version check
		// compares the server's version with this one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
	}

	/** The phone is on Wi-Fi (the driver's phone is on mobile data, LTE). */
	private static void wifi() {
		// Makes Wi-Fi the active, connected network; the update dialog hides its indicator on
		// Wi-Fi.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** The newest main screen. */
	private static MainTabActivity mainTab() {
		MainTabActivity main = null;
		// Keeps the last MainTabActivity in the application's activity list, or null if there is
		// none, so a second login's screen wins.
		for (Activity a : EETOPINApplication.getInstance().getActivities()) {
			main = a instanceof MainTabActivity ? (MainTabActivity) a : main;
		}
		return main;
	}

	/** Shows a tab, as a tap on its indicator does (Robolectric's TabHost keeps the indicators out of the TabWidget). */
	private void tab(int index) {
		app.current = mainTab();
		((TabHost) app.current.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		app.settle();
	}

	/** Clicks a row of the "me" tab. */
	private void meRow(String idName) {
		tab(3);
		app.click(idName);
	}

	private static boolean shows(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	private static int switchImage(View v) {
		// The resource id the drawable was created from tells the switch_on image apart from
		// switch_off.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchTheUnreadDotFollowsTheBroadcastAndBackTwiceQuits() {
		app.login("shop_a", "abc12345");
		MainTabActivity main = mainTab();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] titles = {"我的客户", "我的发布", "我的消息", "个人中心"};
		// Steps from the last tab to the first, so every switch leaves a different tab, and checks
		// that the fragment tagged with the title is visible.
		for (int i = titles.length - 1; i >= 0; i--) {
			tab(i);
			assertEquals(titles[i], host.getCurrentTabTag());
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(titles[i]).isVisible());
		}
		ArrayList<View> label = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(label, "我的消息", View.FIND_VIEWS_WITH_TEXT);
		View dot = null;
		for (View v : label) {
			// The dot is the tab_iv_hotpoint sibling of the tab label whose id is textview and
			// whose text reads 我的消息.
			dot = v.getId() == R.id.textview ? ((View) v.getParent()).findViewById(R.id.tab_iv_hotpoint) : dot;
		}
		assertFalse(shows(dot));
		// Two unread messages from 20001 show the dot; clearing that user's count hides it again
		// after the broadcast is handled.
		ChatMessageHelper.addUnread(main, "20001", 2);
		app.settle();
		assertTrue(shows(dot));
		ChatMessageHelper.clearUnread(main, "20001");
		app.settle();
		assertFalse(shows(dot));

		// The first back press only shows a toast; the second one finishes the main screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键,退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void minorUpdateIsOfferedAtStartAndOkDownloadsThePackage() throws Exception {
		// Version 1.0 is older than the 1.1 the server offers, so login opens the update dialog
		// instead of leaving the tabs current.
		installed("1.0");
		wifi();
		// as a fresh process computes it (Robolectric gives each test its own storage)
		AppConstants.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eetopin_merchant/";
		// Write access to external storage is granted up front, so the flow asks only for the
		// install permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.login("shop_a", "abc12345");
		assertTrue(app.current instanceof UpdateDialogActivity);
		String text = app.screen();
		assertTrue(text, text.contains("最新版本：1.1\n\n更新内容\n1. 收款明细支持按卡号查询\n2. 修复已知问题"));
		assertFalse(shows(app.view("umeng_update_wifi_indicator")));
		app.click("umeng_update_id_ok");
		// installing from this app is allowed in the system settings first, then the download starts
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		Intent settings = shadowOf(app.current).getNextStartedActivityForResult().intent;
		while (!Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(settings.getAction())) {
			settings = shadowOf(app.current).getNextStartedActivityForResult().intent;
		}
		// Once installs are allowed, the settings screen's result comes back, and the dialog
		// finishes and starts the download.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(app.current).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(app.current.isFinishing());

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Skips other started services until the DLService intent turns up.
		while (!DLService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// what the service's worker thread does with the intent
		ReflectionHelpers.callInstanceMethod(Robolectric.buildService(DLService.class, download).create().get(),
				"onHandleIntent", ClassParameter.from(Intent.class, download));
		File apk = new File(download.getStringExtra("path"), download.getStringExtra("name"));
		// The package goes into rootDir/updateApk under a name that begins with the offered
		// version.
		assertEquals(new File(AppConstants.rootDir, "updateApk"), apk.getParentFile());
		assertTrue(apk.getName().startsWith("eetopinmer_v1.1_"));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares the saved file byte for byte with what the update url stored in the session
		// prefs serves.
		try (InputStream served = new URL(session().getString("url", "")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		tab(3);
		// After the download, the "me" tab marks that a newer version exists.
		assertTrue(shows(app.view("person_center_image_system_has_newVersion")));
	}

	@Test
	public void forcedUpdateCancelledClosesTheApp() {
		// Version 0.9 gets a forced update; here the phone is on mobile data, so the indicator
		// shows.
		installed("0.9");
		app.login("shop_a", "abc12345");
		Activity dialog = app.current;
		assertTrue(dialog instanceof UpdateDialogActivity);
		assertTrue(shows(app.view("umeng_update_wifi_indicator")));
		// Reads the cancel button's label from the screen dump: the text after its id tag, up to
		// the end of the line.
		assertEquals("退  出", app.screen().split("\\[umeng_update_id_cancel\\] ")[1].split("\n")[0]);
		app.click("umeng_update_id_cancel");
		assertTrue(dialog.isFinishing());
		MainTabActivity main = mainTab();
		// The dialog's result is handed to the main screen by hand, and the forced cancel makes it
		// finish too.
		shadowOf(main).receiveResult(new Intent(main, UpdateDialogActivity.class), shadowOf(dialog).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void meTabShowsTheMerchantAndItsRowsAndSaysWhenThereIsNoUpdate() {
		app.login("shop_a", "abc12345");
		tab(3);
		assertTrue(app.screen().contains("[person_center_text_nickname] 李店长"));
		assertFalse(shows(app.view("person_center_image_system_has_newVersion")));
		// Without an uploaded avatar, the head image uses the bundled face drawable.
		assertEquals(R.drawable.face, shadowOf(((ImageView) app.view("person_center_imageview_headimage")).getDrawable()).getCreatedFromResId());
		for (String row : new String[] {"notify_pay", "pay_detail", "pay_code", "qrcode", "notify_scan", "notify_setting", "updatepwd"}) {
			assertTrue(row, shows(app.view("person_center_layout_" + row)));
		}
		// At the current version, the update row only shows a toast and no dialog opens.
		app.click("person_center_layout_system_update");
		assertEquals(app.current.getString(R.string.setting_has_no_update), ShadowToast.getTextOfLatestToast());
		assertTrue(app.current instanceof MainTabActivity);

		// A second merchant in the same test: the three payment rows are hidden for shop_b.
		app.login("shop_b", "abc12345");
		tab(3);
		assertTrue(app.screen().contains("[person_center_text_nickname] 青禾"));
		for (String row : new String[] {"notify_pay", "pay_detail", "pay_code"}) {
			assertFalse(row, shows(app.view("person_center_layout_" + row)));
		}
	}

	private void changePassword(String old, String pw, String again) {
		// Types the old password, the new one, and the repeat, then submits; each failed check
		// shows its own toast.
		app.type("modify_edittext_oldpassword", old);
		app.type("modify_edittext_newpassword", pw);
		app.type("modify_edittext_newpassword_again", again);
		app.click("modify_btn_submit");
	}

	@Test
	public void passwordChangeIsCheckedSentAndStoredSoLaterCallsAuthenticate() {
		app.login("staff_a", "abc12345");
		meRow("person_center_layout_updatepwd");
		assertTrue(app.current instanceof ModifyPasswordActivity);
		int sent = AppDriver.requests;
		// A mismatch and then "newpassword" are both refused locally, and the request counter
		// proves that nothing was sent.
		changePassword("abc12345", "newpass99", "newpass98");
		assertEquals(app.current.getString(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
		changePassword("abc12345", "newpassword", "newpassword");
		assertEquals(app.current.getString(R.string.pwd_not_correct), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppDriver.requests);

		changePassword("abc12345", "newpass99", "newpass99");
		assertEquals(app.current.getString(R.string.setting_change_password_success), ShadowToast.getTextOfLatestToast());
		assertTrue(app.current.isFinishing());
		// The new password is saved in the session; changing it back with it succeeding shows the
		// server accepted the change.
		assertEquals("newpass99", session().getString("password", ""));
		// the next call authenticates with the new password: changing it back succeeds
		meRow("person_center_layout_updatepwd");
		changePassword("newpass99", "abc12345", "abc12345");
		assertEquals(app.current.getString(R.string.setting_change_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", session().getString("password", ""));
	}

	@Test
	public void feedbackIsKeptWithinTheLimitAndSent() {
		app.login("shop_a", "abc12345");
		meRow("person_center_layout_system_feedback");
		assertTrue(app.current instanceof FeedBackActivity);
		EditText content = (EditText) app.view("feedback_edittext_content");
		StringBuilder text = new StringBuilder();
		// 999 characters plus "ab" are typed in; one more appended at the end is refused with the
		// limit toast, and the text stays as typed.
		for (int i = 0; i < 999; i++) {
			text.append('好');
		}
		app.type("feedback_edittext_content", text + "ab");
		// Puts the cursor at the end so the appended character goes after the existing text.
		content.setSelection(content.length());
		content.getText().append("再");
		assertEquals("最多允许输入1000字", ShadowToast.getTextOfLatestToast());
		assertEquals(text + "ab", content.getText().toString());
		app.click("title_btn_right");
		assertEquals(app.current.getString(R.string.setting_feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void notifySettingsAreStoredAndReadBackAtTheNextStart() {
		app.login("shop_a", "abc12345");
		meRow("person_center_layout_notify_setting");
		assertTrue(app.current instanceof NotifySettingActivity);
		assertEquals(R.drawable.switch_on, switchImage(app.view("notify_setting_imageview_vibrate")));
		// Vibrate goes off, and then notifications as a whole, which hides the audio row; the
		// prefs now hold notify_mode 1 and notify_enable false.
		app.click("notify_setting_imageview_vibrate");
		app.click("notify_setting_imageview_open");
		assertFalse(shows(app.view("notify_setting_layout_audio")));
		assertEquals(1, others().getInt("notify_mode", -1));
		assertFalse(others().getBoolean("notify_enable", true));

		// the next start: the process begins afresh and the application loads the settings
		EETOPINApplication.notifyEnabled = true;
		EETOPINApplication.notifyMode = 0;
		EETOPINApplication.getInstance().onCreate();
		assertFalse(EETOPINApplication.notifyEnabled);
		assertEquals(1, EETOPINApplication.notifyMode);
		app.start(NotifySettingActivity.class);
		assertEquals(R.drawable.switch_off, switchImage(app.view("notify_setting_imageview_open")));
		// Turning notifications back on shows audio on and vibrate off, the state that mode 1
		// stands for on this screen.
		app.click("notify_setting_imageview_open");
		assertEquals(R.drawable.switch_on, switchImage(app.view("notify_setting_imageview_audio")));
		assertEquals(R.drawable.switch_off, switchImage(app.view("notify_setting_imageview_vibrate")));
	}

	@Test
	public void aboutShowsTheBundledPage() throws Exception {
		app.login("shop_a", "abc12345");
		meRow("person_center_layout_system_aboutMELLANIX");
		assertTrue(app.screen().contains("[title_text] 关于我们"));
		// The page is the bundled asset, and the asset is read to prove it is present and not
		// empty.
		assertEquals("file:///android_asset/about_eetopin.html", shadowOf((WebView) app.view("about_us_webview")).getLastLoadedUrl());
		assertTrue(app.current.getAssets().open("about_eetopin.html").read() > 0);
	}

	@Test
	public void logoutEndsTheSessionAndTheNextLoginWorks() throws Exception {
		app.login("shop_a", "abc12345");
		// Login starts IService; it is built and started by hand, then polled for up to 500 × 10
		// ms until the IM login user is set.
		Intent im = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IService.class.getName(), im.getComponent().getClassName());
		Robolectric.buildService(IService.class, im).create().startCommand(0, 1);
		for (int i = 0; i < 500 && TIMManager.getInstance().getLoginUser().isEmpty(); i++) {
			Thread.sleep(10);
			app.settle();
		}
		assertEquals("10001", TIMManager.getInstance().getLoginUser());
		DatabaseHelper db = DatabaseHelper.getInstance(app.current);
		// The customer table must hold rows beforehand so that emptying it on logout can be seen.
		assertTrue(db.getCustomerInfoDao().countOf() > 0);
		MainTabActivity main = mainTab();

		meRow("person_center_btn_exit");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.current.getString(R.string.setting_exit_hint), shadowOf(confirm).getTitle().toString());
		// Confirming with the neutral button logs out of IM, clears userId and the customer table,
		// finishes the main screen, and shows the login form.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		app.settle();
		assertTrue(app.current instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertEquals("", TIMManager.getInstance().getLoginUser());
		assertEquals("", session().getString("userId", ""));
		assertEquals(0, db.getCustomerInfoDao().countOf());

		// A login through the form right after logout must work again with the same credentials.
		app.type("loginname", "shop_a");
		app.type("loginpassword", "abc12345");
		app.click("login_bt");
		assertTrue(app.current instanceof MainTabActivity);
		assertEquals("10001", session().getString("userId", ""));
	}

	@Test
	public void errorLogIsUploadedOnceAWeek() {
		// Writes one entry so that the log file exists and is not empty.
		ErrorLog.writeLog("get", "shop/index/versionCheck", "", "bad answer");
		File log = ErrorLog.getLogFile();
		assertTrue(log.length() > 0);
		app.login("shop_a", "abc12345");
		// The first login only records an upload time and leaves the log file in place.
		long first = session().getLong("ERRLOG_UPLOAD_TIME", 0);
		assertTrue(first > 0);
		assertTrue(log.exists());

		// Backdates the stored time by 8 × 24 × 3600 = 691200, eight days counted in seconds and
		// past the weekly interval.
		session().putLong("ERRLOG_UPLOAD_TIME", first - 8 * 24 * 3600);
		int sent = AppDriver.requests;
		app.start(MainTabActivity.class);
		// Starting the main screen again sends at least one request, deletes the log, and stores a
		// time no earlier than the first.
		assertTrue(AppDriver.requests > sent);
		assertFalse(log.exists());
		assertTrue(session().getLong("ERRLOG_UPLOAD_TIME", 0) >= first);
	}
}
