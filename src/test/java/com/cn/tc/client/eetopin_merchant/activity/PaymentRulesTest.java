/*
 * Checks single payment rules on one screen or helper at a time: how the amount field filters
 * keystrokes and which limits reach the server, when a bill detail shows the start-refund button,
 * which scanned pay codes are accepted and what request each one queues, and how bill paging finds
 * its next page and its end. Every test drives screens through the per-instance AppDriver. It
 * reads AppDriver's static request counter to see whether a tap reached the network. Two tests
 * first run PaymentsTest's phone setup, because this class has no @Before of its own.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.cn.tc.client.eetopin_merchant.AppDriver;
import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.adapter.EggplantCardBillAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellanix.commonlibrary.bean.BaseResponse;
import com.mellanix.commonlibrary.rx.BaseException;
import com.mellanix.commonlibrary.rx.BaseFunc;
import com.mellanix.commonlibrary.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules the payment jobs rest on: amount limits, same-day refunds, the scanned pay code, the end of paging. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own driver and its
	 * own current screen.
	 */
	private final AppDriver app = new AppDriver();

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test of the class, so the server answers before the first request
		// is made.
		AppDriver.server();
	}

	/**
	 * Clears the field and appends one character at a time, so any filter or watcher on the field
	 * sees each key as a typist would; returns the text the field kept. Setting the whole string
	 * at once would not show a single key being refused.
	 */
	private String typeKeys(EditText field, String keys) {
		field.setText("");
		for (char key : keys.toCharArray()) {
			field.getText().append(key);
		}
		return field.getText().toString();
	}

	@Test
	public void amountTakesTwoDecimalsAndAnOrderFromOneCentToFiveThousand() throws Exception {
		// Borrows the journey class's device setup: vibrate ringer, mounted storage, and camera
		// and storage permissions granted.
		new PaymentsTest().phone();
		app.start(InputPayActivity.class);
		EditText amount = (EditText) app.view("inputpay_edt_amt");
		// Per-key results: a third decimal is dropped ("12.345" keeps "12.34"), "12345" is
		// expected to end as "1234.00", a leading point is refused so only "5" stays, and a digit
		// after a leading zero is refused.
		assertEquals("12.34", typeKeys(amount, "12.345"));
		assertEquals("1234.00", typeKeys(amount, "12345"));
		assertEquals("5", typeKeys(amount, ".5"));
		assertEquals("0", typeKeys(amount, "05"));
		// Both bounds must be accepted: each tap has to raise the request count by exactly one,
		// and the limit itself is the assertion message.
		for (String limit : new String[] {"0.01", "5000"}) {
			int sent = AppDriver.requests;
			// Waits past the one-second click guard, so the tap on the second limit is not
			// swallowed.
			Thread.sleep(1000);
			app.type("inputpay_edt_amt", limit);
			app.click("inputpay_ok");
			assertEquals(limit, sent + 1, AppDriver.requests);
		}
	}

	@Test
	public void refundCanBeStartedOnlyOnTheDayOfTheBill() {
		// Both dates use the local clock, and 86400000 ms is one day back, so the cases cover
		// today's first and last second and yesterday's last second.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// Each case holds consumeTime, refundStatus and the expected button visibility, where 0 is
		// View.VISIBLE and 8 is View.GONE. The button shows for today's bills with no status,
		// status 2 or status 9. It is gone for yesterday's bills, even at 23:59:59, and for
		// today's bills in status 1 or 3.
		String[][] cases = {{today + " 00:00:00", "", "0"}, {today + " 23:59:59", "2", "0"}, {today + " 12:00:00", "9", "0"},
				{yesterday + " 23:59:59", "", "8"}, {yesterday + " 10:00:00", "2", "8"}, {today + " 12:00:00", "1", "8"}, {today + " 12:00:00", "3", "8"}};
		for (String[] c : cases) {
			// Starts the detail screen again for each case and hands it a parsed response directly
			// through showBillDetail.
			BillDetailActivity screen = (BillDetailActivity) app.start(BillDetailActivity.class);
			// refundAmount is empty when the status is empty, and otherwise equals the 12.50 bill
			// amount.
			screen.showBillDetail(new Gson().fromJson("{\"baseInfo\":{\"cardNo\":\"6288000000000001\",\"consumeTime\":\"" + c[0] + "\",\"amount\":\"12.50\"},"
					+ "\"refundInfo\":{\"refundAmount\":\"" + (c[1].isEmpty() ? "" : "12.50") + "\",\"refundStatus\":\"" + c[1] + "\"}}", BillDetailResponse.class));
			// The message names the time and status, so a failure shows which case broke.
			assertEquals(c[0] + " status " + c[1], Integer.parseInt(c[2]), app.view("tv_start_refund").getVisibility());
		}
	}

	@Test
	public void scannedPayCodeIsTokenCardAndPinWithAnOptionalPrefix() throws Exception {
		new PaymentsTest().phone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPayActivity.class).putExtra("amount", "1.00").putExtra("order_id", "QZ9");
		ScanPayActivity scan = (ScanPayActivity) app.start(ScanPayActivity.class, intent);
		// A null text gives an all-white preview. The screen goes live but decodes nothing, and
		// the codes below are checked by direct verifyScanResult calls.
		PaymentsTest.scan(app, null);
		final List<String> bodies = new ArrayList<>();
		// Records the body of each request from here on. Only REQUEST_QUEUED events are kept, and
		// each body is decoded as UTF-8.
		EETOPINApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				try {
					bodies.add(new String(request.getBody(), "UTF-8"));
				} catch (Exception e) {
					// Volley's getBody and the charset lookup throw checked exceptions, which the
					// listener lambda cannot declare, so they are rethrown unchecked.
					throw new IllegalStateException(e);
				}
			}
		});
		// Codes that must be refused: only two fields, a URL whose query has three '&' parts, a
		// letter in the card number, a letter in the third field, an empty first field, and the
		// entpaycode form that the merchant's own pay QR carries.
		for (String bad : new String[] {"20001&6288000000000001", "http://shop.example/?a=1&b=2&c=3", "20001&62880000a0000001&123456",
				"20001&6288000000000001&12345x", "&6288000000000001&123456", "entpaycode:1&10001&shop"}) {
			assertFalse(bad, scan.verifyScanResult(bad));
			assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
		}
		// No refused code may queue a request.
		assertTrue(bodies.isEmpty());
		// Two forms are accepted: the userpaycode-prefixed PAY_CODE, and a bare numeric user id
		// form where a fourth field is tolerated.
		assertTrue(scan.verifyScanResult(PaymentsTest.PAY_CODE));
		assertTrue(scan.verifyScanResult("20001&6288000000000002&654321&extra"));
		// Settles the looper so both charges are queued before the bodies are counted.
		app.settle();
		assertEquals(2, bodies.size());
		// The prefixed form sends global_user_id and no user_id. The check uses "&user_id="
		// because "global_user_id" contains "user_id". The bare form sends user_id only. The card
		// number and the third field, sent as time, are copied from the scanned text.
		assertTrue(bodies.get(0), bodies.get(0).contains("global_user_id=00000000-0000-0000-0000-000000020001") && !bodies.get(0).contains("&user_id="));
		assertTrue(bodies.get(0), bodies.get(0).contains("card_no=6288000000000001") && bodies.get(0).contains("time=123456"));
		assertTrue(bodies.get(1), bodies.get(1).contains("user_id=20001") && !bodies.get(1).contains("global_user_id"));
	}

	/**
	 * Parses an envelope into the app's response model and passes it through BaseFunc. Returns the
	 * list size on success. On failure it returns the negated status of the BaseException, which
	 * the catch expects as the cause of the RuntimeException thrown. Example: error_code 1000
	 * gives -1000.
	 */
	private static int endStatus(String envelope) {
		BaseResponse<List<EggplantCardBillItem>> response = new Gson().fromJson(envelope, new TypeToken<BaseResponse<List<EggplantCardBillItem>>>() { }.getType());
		try {
			return Observable.wrap(new BaseFunc<List<EggplantCardBillItem>>().apply(response)).blockingFirst().size();
		} catch (RuntimeException e) {
			return -((BaseException) e.getCause()).status;
		}
	}

	@Test
	public void billPagingAsksForTheNextPageAndEndsOnTheServersNoDataAnswer() {
		// getCurPage maps the number of items already loaded and the page size to the next page
		// number: 0 gives 1, 15 gives 2, 30 gives 3.
		assertEquals(1, Utils.getCurPage(0, 15));
		assertEquals(2, Utils.getCurPage(15, 15));
		assertEquals(3, Utils.getCurPage(30, 15));
		// An explicit no-data code ends paging with status 1000. A success code with no bizobj
		// list is also turned into 1000. A one-item list comes through with size 1.
		assertEquals(-1000, endStatus("{\"status\":{\"error_code\":1000,\"error_msg\":\"暂无收款记录\"}}"));
		assertEquals(-1000, endStatus("{\"status\":{\"error_code\":0,\"error_msg\":\"\"}}"));
		assertEquals(1, endStatus("{\"status\":{\"error_code\":0,\"error_msg\":\"\"},\"bizobj\":[{\"card_no\":\"1\"}]}"));

		// Builds the record screen through a controller and makes it the driver's current screen,
		// so lookups by id name search it.
		ActivityController<BillRecordActivity> screen = Robolectric.buildActivity(BillRecordActivity.class).setup();
		BillRecordActivity list = screen.get();
		app.current = list;
		app.settle();
		// A full page of fifteen items, the same page size the getCurPage checks use.
		List<EggplantCardBillItem> page = new ArrayList<>();
		for (int i = 0; i < 15; i++) {
			EggplantCardBillItem item = new EggplantCardBillItem();
			item.setCard_no("6288000000000001");
			item.setAmount("-1.00");
			item.setReceive_time("1700000000");
			item.setQz_orderid("QZ" + i);
			page.add(item);
		}
		list.showEggplantCardBills(page);
		EggplantCardBillAdapter adapter = (EggplantCardBillAdapter) ((RecyclerView) app.view("rlv_record")).getAdapter();
		// A full page alone must not show the footer.
		assertEquals(0, adapter.getFooterLayoutCount());
		// A null page is the end answer. It is passed twice to check that a repeated end keeps all
		// fifteen items and adds only one footer.
		list.showEggplantCardBills(null);
		list.showEggplantCardBills(null);
		assertEquals(15, adapter.getData().size());
		assertEquals(1, adapter.getFooterLayoutCount());
		// The test built this screen itself, so it tears it down through the same controller.
		screen.destroy();
	}
}
