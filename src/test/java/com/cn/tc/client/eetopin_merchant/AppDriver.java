package com.cn.tc.client.eetopin_merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Drives the app as a phone's user would: starts the backend stand-in once, launches activities,
 * types into and clicks views by id name, lets network answers arrive, and follows the activities
 * the app starts.
 */
public class AppDriver {
	/**
	 * One backend per JVM, shared by every test. pending and lastEvent are fed by the queue
	 * listeners.
	 */
	private static BackendServer server;
	private static int pending;
	/** Requests the app has sent since the driver was loaded. */
	public static int requests;
	private static long lastEvent;
	/**
	 * Static, so each RequestQueue gets exactly one listener, even across drivers.
	 */
	private static final List<RequestQueue> watched = new ArrayList<RequestQueue>();
	public Activity current;

	public AppDriver() {
		// FileProvider keeps its roots in a static cache, but each test has its own storage folder
		try {
			java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
			// the database helper and the DAOs are static singletons too: each test gets its own database
			com.cn.tc.client.eetopin_merchant.db.DatabaseHelper.mDatabaseHelper = null;
			for (Class<?> dao : new Class<?>[] {com.cn.tc.client.eetopin_merchant.dao.CustomerInfoDao.class,
					com.cn.tc.client.eetopin_merchant.dao.TopicDao.class, com.cn.tc.client.eetopin_merchant.dao.ComStaffDao.class,
					com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao.class, com.cn.tc.client.eetopin_merchant.dao.ChatLatestDao.class}) {
				for (java.lang.reflect.Field field : dao.getDeclaredFields()) {
					// Only fields of the DAO's own type, its singleton instance, are cleared.
					if (field.getType() == dao) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// a phone's networks name their type and radio (Robolectric's carry no names)
		for (NetworkInfo n : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			boolean wifi = n.getType() == ConnectivityManager.TYPE_WIFI;
			ReflectionHelpers.setField(n, "mTypeName", wifi ? "WIFI" : "MOBILE");
			ReflectionHelpers.callInstanceMethod(n, "setSubtype", ClassParameter.from(int.class, wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE),
					ClassParameter.from(String.class, wifi ? "" : "LTE"));
		}
	}

	/** Starts the backend stand-in and points the app's settings at it; call before the application starts. */
	public static BackendServer server() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
			// These properties are read when the application starts, so they must be set first.
			System.setProperty("eetopin.api", server.baseUrl());
			System.setProperty("eetopin.relay", "127.0.0.1:" + server.port());
			System.setProperty("eetopin.web", server.baseUrl());
		}
		return server;
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		current = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return current;
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Logs in through the login screen, as a user does; the app then shows its main tabs. */
	public Activity login(String account, String password) {
		start(com.cn.tc.client.eetopin_merchant.activity.LoginActivity.class);
		type("loginname", account);
		type("loginpassword", password);
		click("login_bt");
		return current;
	}

	/** After the current screen has finished: shows the screen below it again, handing it the result the finished one set. */
	public Activity back() {
		Activity child = current;
		List<Activity> shown = EETOPINApplication.getInstance().getActivities();
		// Walks down from the finished screen to the nearest one not finishing. If every one below
		// is finishing, current stays the child.
		for (int i = shown.indexOf(child) - 1; i >= 0 && current == child; i--) {
			current = shown.get(i).isFinishing() ? child : shown.get(i);
		}
		Intent result = copy(shadowOf(child).getResultIntent());
		// A result is delivered only when the child set data or a code other than RESULT_CANCELED,
		// as Android does.
		if (result != null || shadowOf(child).getResultCode() != Activity.RESULT_CANCELED) {
			shadowOf(current).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
		}
		settle();
		return current;
	}

	/** An intent crosses processes on a phone: the receiver gets copies of its extras. */
	private static Intent copy(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		// A parcel round trip, so the receiver cannot share extras objects with the sender.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The view with this id name, or else the shown view with this text (as a finger finds it). */
	public View view(String idName) {
		// getIdentifier gives 0 for an unknown id name; find then matches by shown text.
		int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first; its views lie over the screen.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		View view = root != null ? find(root, id, idName) : null;
		return view != null ? view : find(current.getWindow().getDecorView(), id, idName);
	}

	private static View find(View view, int id, String text) {
		if (id != 0) {
			// With an id there is no text fallback: a missing id gives null.
			return view.findViewById(id);
		}
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		settle();
	}

	public void click(String idName) {
		View view = view(idName);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		// a tap lands on the view, or on the nearest parent that takes clicks; Robolectric's TabHost
		// puts tab indicators beside its content (child 0) without their click handler, so a tap on
		// one selects its tab, as TabWidget does
		View tab = view;
		while (!view.isClickable() && view.getParent() instanceof View) {
			tab = view;
			view = (View) view.getParent();
			if (view instanceof TabHost) {
				((TabHost) view).setCurrentTab(((TabHost) view).indexOfChild(tab) - 1);
				settle();
				return;
			}
		}
		view.performClick();
		settle();
	}

	/** Runs the main looper until the app's requests are answered and it has been quiet a moment, then follows a started activity. */
	public void settle() {
		watchQueues();
		// At most 10 s; it stops early once no request is pending and 300 ms have passed since the
		// last queue event.
		long deadline = System.currentTimeMillis() + 10000;
		lastEvent = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline) {
			// idleFor advances the looper's clock too, so delayed posts and timers run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (pending == 0 && System.currentTimeMillis() - lastEvent > 300) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Only one started activity is followed here, but start() settles again, so chains of
		// launches are followed too.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				start(cls, copy(next));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void watchQueues() {
		EETOPINApplication app = EETOPINApplication.getInstance();
		// A new application per test means new queues; the contains check keeps listeners single.
		for (RequestQueue queue : new RequestQueue[] {app.getRequestQueue(), app.getImageRequestQueue()}) {
			if (!watched.contains(queue)) {
				watched.add(queue);
				queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
					@Override
					public void onRequestEvent(Request<?> request, int event) {
						if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
							pending++;
							requests++;
						} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
							// pending counts both queues together. It drops only when a request
							// finishes, cancelled ones included.
							pending--;
						}
						lastEvent = System.currentTimeMillis();
					}
				});
			}
		}
	}

	/** The visible text of the current screen (and of a dialog shown over it), one view a line. */
	public String screen() {
		StringBuilder out = new StringBuilder("== " + current.getClass().getSimpleName() + "\n");
		collect(current.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			out.append("-- dialog\n");
			collect(dialog.getWindow().getDecorView(), out);
		}
		if (ShadowToast.getLatestToast() != null) {
			out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		// Empty fields are listed when they carry a hint, shown in parentheses.
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
			String id = "";
			try {
				// getResourceEntryName throws for NO_ID; the line then shows "[]".
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// a view without an id
			}
			CharSequence text = ((TextView) view).getText();
			out.append("[").append(id).append("] ").append(text.length() > 0 ? text : "(" + ((TextView) view).getHint() + ")").append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
