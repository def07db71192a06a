/*
 * Tests start-up and login. InitActivity shows a download warning, and a login with good
 * credentials stores the session in SharedPrefs and shows the four tabs. A wrong password and
 * locally invalid input both leave no session, and AppDriver.requests shows that the local checks
 * run before any request is sent. The welcome pager's last page clears the first-run flag. The
 * login pair "1"/"111111" opens an environment picker whose choice decides the API host at the
 * next start.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {
	/**
	 * A driver instance per test; the local server itself is shared by the class through server().
	 */
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	private SharedPrefs session() {
		return SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void launcherRefusesAnAppNotSignedWithTheReleaseKey() {
		// Started in this test build, the launcher shows the refusal dialog and stays on
		// InitActivity instead of moving on.
		app.start(InitActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请到官方途径下载APP", shadowMessage(dialog));
		assertTrue(app.current instanceof InitActivity);
	}

	private static String shadowMessage(AlertDialog dialog) {
		// The shadow keeps the message text the dialog was built with.
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginStoresTheSessionAndOpensTheFourTabs() {
		// the settings still point the app at this machine, so no request leaves it
		assertEquals(System.getProperty("eetopin.api"), AppConstants.apiBaseUrl);
		// A successful login leaves MainTabActivity current; the checks below read the tab labels
		// from the driver's text dump of the screen.
		app.login("shop_a", "abc12345");
		assertTrue(app.current instanceof MainTabActivity);
		String screen = app.screen();
		for (String tab : new String[] {"我的客户", "我的发布", "我的消息", "个人中心"}) {
			assertTrue(screen, screen.contains("[textview] " + tab));
		}
		// Each session key the login writes: user id, enterprise id, signature, user name, and the
		// IM and brand flags.
		assertEquals("10001", session().getString("userId", ""));
		assertEquals("1", session().getString("ent_id", ""));
		assertEquals("sig-10001-a7f3", session().getString("USER_SIG", ""));
		assertEquals("shop_a", session().getString("userName", ""));
		assertEquals(1, session().getInt("isOpenIM", 0));
		assertEquals(1, session().getInt("is_brand", 0));
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStoresNoSession() {
		app.start(LoginActivity.class);
		app.type("loginname", "shop_a");
		app.type("loginpassword", "wrong123");
		app.click("login_bt");
		assertEquals("密码有误", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current instanceof LoginActivity);
		// An empty userId means that no session was written.
		assertEquals("", session().getString("userId", ""));
	}

	@Test
	public void emptyFieldsAndPasswordLengthAreCheckedBeforeAnyRequest() {
		app.start(LoginActivity.class);
		// Snapshot of the driver's request counter; it must be unchanged at the end.
		int sent = AppDriver.requests;
		app.click("login_bt");
		assertEquals(app.current.getString(R.string.input_acc_psw_not_null), ShadowToast.getTextOfLatestToast());
		app.type("loginname", "shop_a");
		// A 5-character password and later a 17-character one both get pwd_warning, so the allowed
		// length lies between them.
		app.type("loginpassword", "abc12");
		app.click("login_bt");
		assertEquals(app.current.getString(R.string.pwd_warning), ShadowToast.getTextOfLatestToast());
		app.type("loginpassword", "abcdefgh123456789");
		app.click("login_bt");
		assertEquals(app.current.getString(R.string.pwd_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppDriver.requests);
	}

	@Test
	public void welcomeLastPageLeadsToLoginAndMarksTheFirstRunDone() {
		SharedPrefs others = new SharedPrefs("sharedpref_others", RuntimeEnvironment.getApplication());
		// Reads with a default of true, so a missing flag counts as a first run.
		assertTrue(others.getBoolean("WELCOME_FLAG", true));
		app.start(WelcomeActivity.class);
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) app.view("viewpager");
		// Jumps straight to the last page, where startBtn is shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		app.settle();
		app.click("startBtn");
		assertTrue(app.current instanceof LoginActivity);
		assertFalse(others.getBoolean("WELCOME_FLAG", true));
	}

	@Test
	public void environmentPickedOnTheLoginScreenIsSavedForTheNextStartWhileTheSettingsHold() throws Exception {
		app.start(LoginActivity.class);
		app.type("loginname", "1");
		app.type("loginpassword", "111111");
		// This name and password pair opens the host picker instead of sending a login.
		app.click("login_bt");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 is stored under http_host in the "others" prefs, not the session prefs.
		org.robolectric.Shadows.shadowOf(picker).clickOnItem(3);
		assertEquals(3, new SharedPrefs("sharedpref_others", RuntimeEnvironment.getApplication()).getInt("http_host", 0));
		// The login still succeeds right after, because the eetopin.api property keeps requests on
		// the local server.
		app.login("shop_a", "abc12345");
		assertTrue(app.current instanceof MainTabActivity);

		String api = System.getProperty("eetopin.api");
		// Without the property and with apiBaseUrl emptied, the private initHttpHost, called by
		// reflection, must choose the host from the saved http_host.
		System.clearProperty("eetopin.api");
		try {
			AppConstants.apiBaseUrl = "";
			Method initHttpHost = EETOPINApplication.class.getDeclaredMethod("initHttpHost");
			initHttpHost.setAccessible(true);
			initHttpHost.invoke(EETOPINApplication.getInstance());
			assertEquals("http://203.0.113.10/", AppConstants.apiBaseUrl);
		} finally {
			// Restores the property for the other tests even if the check fails.
			System.setProperty("eetopin.api", api);
		}
	}
}
