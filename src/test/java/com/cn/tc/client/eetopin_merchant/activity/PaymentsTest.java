/*
 * Runs the payment journeys end to end against the server from AppDriver.server(): bill list
 * paging and search, bill detail refund actions, the receipts list opened from a pay notification,
 * collect by scan, coupon check, and the pay and business QR screens. Tests log in and open a row
 * through openRow, then drive views by id name through the AppDriver field. Network results are
 * awaited with waitFor, which settles the driver until a condition holds or forty rounds pass.
 * phone resets device state before each test. PaymentRulesTest also uses PAY_CODE, phone and scan.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.EggplantCardBillAdapter;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.im.IService;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The payment jobs, each from the login through the "me" tab's rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * Prefixed pay code for card ...0001. Its third field is sent as time in the charge request,
	 * as PaymentRulesTest checks.
	 */
	static final String PAY_CODE = "userpaycode:00000000-0000-0000-0000-000000020001&6288000000000001&123456";
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * The phone: the ringer is on vibrate (no beep player), its storage is mounted, camera and
	 * storage are granted; no IM session of an earlier test is still polling.
	 */
	@Before
	public void phone() {
		TIMManager.getInstance().logout(null);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Logs in as shop_a and opens a row of the "me" tab; returns the main screen. */
	static Activity openRow(AppDriver app, String row) {
		// Logs in only when the driver is not already on the main screen, so a test that points
		// back at main can open another row without a second login.
		if (!(app.current instanceof MainTabActivity)) {
			app.login("shop_a", "abc12345");
		}
		Activity main = app.current;
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		app.settle();
		app.click(row);
		return main;
	}

	/** Holds a QR code of the text (null: nothing) before the camera and lets the scan screen see it (past the one-second click guard). */
	static void scan(AppDriver app, String text) throws Exception {
		// A 240-pixel square code, all white when text is null. Each module is drawn black (0) or
		// white (0xFFFFFF) into an RGB image, which is saved as a temp PNG. Its path is published
		// in the eetopin.scan.image system property.
		BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("scan", ".png");
		ImageIO.write(image, "png", file);
		System.setProperty("eetopin.scan.image", file.getPath());
		Thread.sleep(1000);
		// the host delivers the preview surface to the scan screen
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) app.view("capture_preview")).getFakeSurfaceHolder();
		// The fake holder only records its callbacks, so each one is handed surfaceCreated by
		// hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		app.settle();
	}

	/**
	 * Reads the pixels of the bitmap the view shows and decodes them with ZXing's QR reader.
	 * Throws if the drawable is not a BitmapDrawable or no code is found.
	 */
	static String decodeQr(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/**
	 * Stops settling as soon as the condition holds. A condition still false after forty rounds
	 * fails the assertion instead of hanging.
	 */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			app.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Searches the newest dialog for views whose text equals the string resource and clicks the
	 * last match. An empty search throws IndexOutOfBoundsException.
	 */
	private void tapInDialog(int textId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, app.current.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		app.settle();
	}

	/** Scrolls the list to the row and drags it on by dy (up: load more, down at the top: refresh), as a finger does. */
	private void drag(View list, int row, int dy) {
		// A ListView has no scrollToPosition, so setSelection brings the row into view instead.
		if (list instanceof RecyclerView) {
			((RecyclerView) list).scrollToPosition(row);
		} else {
			((android.widget.ListView) list).setSelection(row);
		}
		app.settle();
		// Touches are dispatched to the list's parent layout, not to the list itself.
		View layout = (View) list.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		// An upward drag (dy < 0) starts 10 px above the bottom edge and a downward drag 10 px
		// below the top, so the whole move stays inside the layout.
		int x = layout.getWidth() / 2, y = dy < 0 ? layout.getHeight() - 10 : 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Fifteen moves 20 ms apart step evenly toward y + dy. For dy = -300 each step is 20 px.
		// The UP event lands at 400 ms.
		for (int i = 1; i <= 15; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 15, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
		app.settle();
	}

	private EggplantCardBillAdapter bills() {
		// Looked up through the current screen on every call, so it follows whichever screen the
		// driver points at.
		return (EggplantCardBillAdapter) ((RecyclerView) app.view("rlv_record")).getAdapter();
	}

	/** Opens the bill's detail from its row in the list and waits for the detail to show. */
	private void openBill(Activity list, String qzOrderId) {
		// A detail opened earlier may still be current, so the list is made current again first.
		app.current = list;
		int row = 0;
		// Linear search by order id. It throws past the end if that bill is not loaded.
		while (!bills().getData().get(row).getQz_orderid().equals(qzOrderId)) {
			row++;
		}
		RecyclerView recycler = (RecyclerView) app.view("rlv_record");
		// Scrolls first because findViewHolderForAdapterPosition returns null for a row that is
		// not laid out.
		recycler.scrollToPosition(row);
		app.settle();
		recycler.findViewHolderForAdapterPosition(row).itemView.performClick();
		app.settle();
		waitFor(() -> app.view("rl_costs").getVisibility() == View.VISIBLE);
	}

	/** Confirms an action on the open detail; the detail closes and the list reloads with the bill's new state. */
	private void confirmAndReload(Activity list, String action, String toast, String qzOrderId, String state) {
		app.click(action);
		tapInDialog(R.string.confirm);
		// The detail finishing marks the action as done. The toast is checked next. Then the list,
		// current again, is polled until the bill's refund_status equals the expected state. A
		// bill not found counts as not yet matching.
		waitFor(() -> app.current.isFinishing());
		assertTrue(toast, ShadowToast.showedToast(toast));
		app.current = list;
		waitFor(() -> {
			for (int i = 0; i < bills().getData().size(); i++) {
				if (bills().getData().get(i).getQz_orderid().equals(qzOrderId)) {
					return state.equals(bills().getData().get(i).getRefund_status());
				}
			}
			return false;
		});
	}

	@Test
	public void billListPagesByFifteenSearchesByCardAndEndsWithTheNoMoreFooter() {
		openRow(app, "person_center_layout_pay_detail");
		assertTrue(app.current instanceof BillRecordActivity);
		// The first load is one page of fifteen.
		waitFor(() -> bills() != null && bills().getData().size() == 15);
		RecyclerView recycler = (RecyclerView) app.view("rlv_record");
		// Dragging up from the last row loads the next page. One footer is expected afterwards.
		drag(recycler, 14, -300);
		waitFor(() -> bills().getData().size() > 15);
		assertEquals(1, bills().getFooterLayoutCount());
		// Dragging down at the top refreshes back to a single page.
		drag(recycler, 0, 300);
		waitFor(() -> bills().getData().size() == 15);

		EditText search = (EditText) app.view("et_search");
		app.type("et_search", "6288000000000003");
		// The field groups the card digits by four as they are typed.
		assertEquals("6288 0000 0000 0003", search.getText().toString());
		// The IME search action runs the card search. A full page with no footer is expected.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> bills().getData().size() == 15 && bills().getFooterLayoutCount() == 0);
		String screen = app.screen();
		// app.screen() lists each view as "[id] text" on its own line, so each pair checks two
		// fields of the same row.
		assertTrue(screen, screen.contains("[tv_name] 6288 0000 0000 0003\n[tv_time] 今天"));
		assertTrue(screen, screen.contains("[tv_amout] -36.00\n[tv_status] 待审核"));
		assertTrue(screen, screen.contains("[tv_amout] -47.50\n[tv_status] 已退款"));
		recycler.scrollToPosition(5);
		app.settle();
		assertTrue(app.screen().contains("[tv_amout] 900.00"));
		// Row 5 holds a positive 900.00 amount. Its type icon must come from the chongzhi
		// drawable.
		ImageView type = recycler.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_type);
		assertEquals(R.drawable.chongzhi, shadowOf(type.getDrawable()).getCreatedFromResId());

		// The next drag on the search result gets the end answer: a toast, one footer, and still
		// fifteen rows.
		drag(recycler, 14, -300);
		waitFor(() -> bills().getFooterLayoutCount() == 1);
		assertTrue(ShadowToast.showedToast("暂无收款记录"));
		assertEquals(15, bills().getData().size());
		// Position 15 is the footer. Scrolling there lays it out so its text appears in the screen
		// dump.
		recycler.scrollToPosition(15);
		app.settle();
		assertTrue(app.screen().contains("没有更多数据了"));
	}

	@Test
	public void billDetailRefundsSameDayBillsOnlyAuditsRefundsAndReloadsTheList() {
		openRow(app, "person_center_layout_pay_detail");
		Activity list = app.current;
		waitFor(() -> bills() != null && bills().getData().size() == 15);

		openBill(list, "QZ1007");
		// QZ1007 shows the asserted status text and has no start-refund button.
		assertTrue(app.screen(), app.screen().contains("[tv_bill_status] 已拒绝"));
		assertEquals(View.GONE, app.view("tv_start_refund").getVisibility());

		openBill(list, "QZ1001");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[title_text] 账单详情") && screen.contains("[tv_store_name] 6288 0000 0000 0001"));
		assertTrue(screen, screen.contains("[tv_cost_count] 12.50元"));
		// Starting the refund on QZ1001 moves its refund_status to 1. Refusing it then moves it to
		// 2, and the start button shows again, matching the status-2 case in PaymentRulesTest.
		confirmAndReload(list, "tv_start_refund", "退款成功", "QZ1001", "1");

		openBill(list, "QZ1001");
		assertTrue(app.screen().contains("[tv_bill_status] 待审核"));
		confirmAndReload(list, "tv_refuse_refund", "拒绝成功", "QZ1001", "2");
		openBill(list, "QZ1001");
		assertEquals(View.VISIBLE, app.view("tv_start_refund").getVisibility());

		openBill(list, "QZ1002");
		// Agreeing to QZ1002's refund moves it to status 3.
		confirmAndReload(list, "tv_agree_refund", "退款成功", "QZ1002", "3");

		openBill(list, "QZ1019");
		app.click("tv_agree_refund");
		tapInDialog(R.string.confirm);
		// The agree on QZ1019 does not go through: a dialog containing the asserted number stays
		// up, and the detail screen does not finish.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && app.screen().contains("0100–55501234"));
		assertFalse(app.current.isFinishing());
	}

	@Test
	public void receiptsListOpensFromThePayNotificationAndPagesByTwenty() throws Exception {
		app.login("shop_a", "abc12345");
		// Robolectric only records started services, so the test builds the IService from the
		// recorded intent and runs it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(IService.class, started).create().startCommand(0, 1);
		waitFor(() -> {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// The IM login broadcast is matched by the prefix of its action.
				if (String.valueOf(sent.getAction()).startsWith("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS")) {
					return true;
				}
			}
			return false;
		});
		// the server's payment notice to the merchant, as shop/TcCard/Activation2 sends it through the relay
		HttpURLConnection post = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "im/send").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("{\"sender\":\"system\",\"receiver\":\"10001\",\"group\":false,\"elems\":[{\"type\":\"custom\",\"data\":"
					+ "\"{\\\"action\\\":20,\\\"description\\\":{\\\"amt\\\":\\\"8.80\\\",\\\"card_no\\\":\\\"6288000000000001\\\"}}\"}]}")
					.getBytes(StandardCharsets.UTF_8));
		}
		// A 200 only confirms the server took the post. The notification is awaited separately
		// below.
		assertEquals(200, post.getResponseCode());
		NotificationManager notifications = (NotificationManager) app.current.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the lambda hand back the notification it finds.
		Notification[] notice = new Notification[1];
		waitFor(() -> {
			for (Notification shown : shadowOf(notifications).getAllNotifications()) {
				if ("收款8.80元".equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
					notice[0] = shown;
				}
			}
			return notice[0] != null;
		});
		// The same amount must also have gone to the speech synthesizer.
		assertEquals("收款成功:8.80元", SpeechSynthesizer.lastSpoken());

		// Fires the notification's PendingIntent as a tap would.
		notice[0].contentIntent.send();
		app.settle();
		assertTrue(app.current instanceof PayDetailActivity);
		android.widget.ListView rows = (android.widget.ListView) app.view("pay_detail_listview");
		// The adapter holds one row beyond the data, so one row is subtracted. Twenty rows make
		// one page.
		assertEquals(20, rows.getAdapter().getCount() - 1);
		// In DOTALL mode: a card row shows "6288" plus twelve digits, followed by a time starting
		// with "20".
		assertTrue(app.screen(), app.screen().matches("(?s).*\\[pay_detail_item_cardno\\] 6288\\d{12}\n\\[pay_detail_item_time\\] 20\\d\\d-.*"));
		assertEquals(View.GONE, app.view("layout_nomore").getVisibility());
		// Loading past the first twenty rows makes layout_nomore visible.
		drag(rows, 20, -300);
		waitFor(() -> rows.getAdapter().getCount() - 1 > 20);
		assertEquals(View.VISIBLE, app.view("layout_nomore").getVisibility());
	}

	@Test
	public void collectByScanRefusesZeroAndOverFiveThousandThenChargesTheCardAndSpeaksTheAmount() throws Exception {
		openRow(app, "person_center_layout_notify_pay");
		Activity input = app.current;
		// Saved so the test can show that both refusals send nothing.
		int sent = AppDriver.requests;
		app.type("inputpay_edt_amt", "0");
		app.click("inputpay_ok");
		assertEquals(app.current.getString(R.string.input_pay_amt_nozero), ShadowToast.getTextOfLatestToast());
		// Each later tap waits out the one-second click guard first.
		Thread.sleep(1000);
		app.type("inputpay_edt_amt", "5000.01");
		app.click("inputpay_ok");
		assertEquals("单笔订单限额5000.00元", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppDriver.requests);
		// "1." with its digit deleted leaves a lone point
		Thread.sleep(1000);
		app.type("inputpay_edt_amt", "1.");
		((EditText) app.view("inputpay_edt_amt")).getText().delete(0, 1);
		app.click("inputpay_ok");
		assertEquals(app.current.getString(R.string.input_pay_amt), ShadowToast.getTextOfLatestToast());

		Thread.sleep(1000);
		app.type("inputpay_edt_amt", "100");
		app.click("inputpay_ok");
		// 100 passes every check and opens the scan screen.
		assertTrue(app.current instanceof ScanPayActivity);
		assertTrue(app.screen().contains("[txt_amt_hint] 收款金额：100元"));
		scan(app, "userpaycode:00000000-0000-0000-0000-000000020002&6288000000000002&654321");
		assertTrue(app.current instanceof PayResultActivity);
		// card ...0002 holds 50 (69.50 once its refunded bill is back)
		assertTrue(app.screen(), app.screen().contains("[showpay_txt_title] 收款失败\n[showpay_txt_hint_msg] 余额不足"));

		// The input screen is still open below the result, so the driver points back at it for a
		// second charge.
		app.current = input;
		Thread.sleep(1000);
		app.type("inputpay_edt_amt", "23.45");
		app.click("inputpay_ok");
		// PAY_CODE's card can cover 23.45. The result screen shows the amount and card, and the
		// amount is spoken.
		scan(app, PAY_CODE);
		String screen = app.screen();
		assertTrue(screen, screen.contains("[showpay_txt_title] 收款成功\n[showpay_txt_amt] 23.45元\n[showpay_txt_hint_cardno] 6288000000000001"));
		assertEquals("收款:23.45元", SpeechSynthesizer.lastSpoken());
	}

	@Test
	public void couponCheckShowsTheCodeOrWhyItFails() throws Exception {
		Activity main = openRow(app, "person_center_layout_notify_scan");
		assertTrue(app.current instanceof ScanCheckActivity);
		// Code 135790 shows a message in place of the code. Code 246810 below shows the code
		// itself.
		scan(app, "135790");
		assertTrue(app.current instanceof ShowActivity);
		assertTrue(app.screen(), app.screen().contains("[scan_show_txt] 免费洗车券已使用"));

		// Pointing back at main lets openRow skip the login and reopen the row.
		app.current = main;
		openRow(app, "person_center_layout_notify_scan");
		scan(app, "246810");
		assertTrue(app.screen(), app.screen().contains("[scan_show_txt] 验证码：246810"));
	}

	@Test
	public void payQrIsSavedAndItsSwitchTurnsThePayVoiceOff() throws Exception {
		openRow(app, "person_center_layout_pay_code");
		// The pay QR holds the entpaycode text with two numeric fields and the shop name. The scan
		// check in PaymentRulesTest refuses the same prefix.
		assertEquals("entpaycode:1&10001&茄子馆", decodeQr((ImageView) app.view("iv_qrcode")));
		assertEquals("扫码向茄子馆付款", ((android.widget.TextView) app.view("tv_save_hint")).getText().toString());
		// Files in the save directory are counted before and after, so exactly one new image must
		// appear.
		int saved = countSaved();
		app.click("tv_btn_save");
		assertEquals("图片保存成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(saved + 1, countSaved());

		// The switch writes NOTIFY_PAYSOUND_ENABLE false into the sharedpref_others file and shows
		// the off drawable.
		app.click("iv_notify_setting");
		assertFalse(new SharedPrefs("sharedpref_others", app.current).getBoolean("NOTIFY_PAYSOUND_ENABLE", true));
		assertEquals(R.drawable.switch_off, shadowOf(((ImageView) app.view("iv_notify_setting")).getDrawable()).getCreatedFromResId());
		// the result screen as ScanPayActivity opens it after a payment
		Intent result = new Intent(app.current, PayResultActivity.class).putExtra("status", 1).putExtra("amt", "7.77").putExtra("card_no", "6288000000000001");
		// With the pay voice off, opening a result screen must not speak the 7.77 line.
		app.start(PayResultActivity.class, result);
		assertTrue(app.screen().contains("[showpay_txt_amt] 7.77元"));
		assertFalse("收款:7.77元".equals(SpeechSynthesizer.lastSpoken()));
	}

	@Test
	public void businessQrCarriesTheShopUrlAndIsSaved() throws Exception {
		openRow(app, "person_center_layout_qrcode");
		assertTrue(app.current instanceof BusinessCodeActivity);
		String url = decodeQr((ImageView) app.view("iv_qrcode"));
		// The URL is the configured prefix plus the shop's eid. The suffix check also requires the
		// prefix to end in the eid parameter.
		assertEquals(AppConstants.shopQrUrlPrefix + "8801", url);
		assertTrue(url, url.endsWith("&eid=8801"));
		int saved = countSaved();
		app.click("tv_btn_save");
		assertEquals("图片保存成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(saved + 1, countSaved());
	}

	/**
	 * File.list returns null when the directory does not exist yet, which counts as zero.
	 */
	private static int countSaved() {
		String[] names = new File(AppConstants.saveDir).list();
		return names == null ? 0 : names.length;
	}
}
