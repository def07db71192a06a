/*
 * Runs a local BackendServer end to end over HTTP and reads its answers with the app's own
 * decryption code. Each test starts its own server on a free port and stops it afterwards. http()
 * sends raw requests, and api() and get() turn the encrypted answers into JSON through
 * EncryptedJsonParser. The tests fix the server behaviour the app relies on: password rules,
 * paging, error codes, uploads, and the chat relay with its payment notice.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.mellanix.commonlibrary.utils.AesEcb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
	/**
	 * Lower-case hex MD5 of the plain password; every call except login sends this value instead
	 * of the plain text.
	 */
	private static final String MD5 = md5("abc12345");
	private static final String CRED = "version=1.0&user_account=shop_a&password=" + MD5;
	private BackendServer server;

	@Before
	public void start() throws IOException {
		server = BackendServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void answersDecryptWithTheAppsOwnCode() throws Exception {
		String raw = http("POST", "shop/login/in/version/1.0", "user_account=shop_a&password=abc12345", null);
		// A raw body that does not start with "{" shows the answer went out encrypted.
		assertTrue(!raw.startsWith("{"));
		assertTrue(AesEcb.Decrypt(raw, "YOUR_AES_KEY_16B").startsWith("{\"status\":{\"error_code\":0"));
		assertNotNull(EncryptedJsonParser.parseEncryptedJson(raw));
	}

	@Test
	public void loginChecksThePlainPassword() throws Exception {
		// Login takes the plain password. bizobj is an array whose first entry is the user, and
		// im_is_open 1 selects TIM under AppConstants.imType.
		JSONObject ok = api("shop/login/in/version/1.0", "user_account=shop_a&password=abc12345&sys_type=1");
		assertEquals(0, code(ok));
		JSONObject me = ok.getJSONArray("bizobj").getJSONObject(0);
		assertEquals("10001", me.getString("user_id"));
		assertEquals(1, me.getInt("im_is_open"));
		// Login also answers without the version suffix; a wrong password and a locked account
		// both give 2020.
		JSONObject bad = api("shop/login/in", "user_account=shop_a&password=wrong123");
		assertEquals(2020, code(bad));
		assertTrue(bad.getJSONObject("status").getString("error_msg").contains("密码有误"));
		assertEquals(2020, code(api("shop/login/in", "user_account=locked_a&password=abc12345")));
	}

	@Test
	public void otherCallsCheckTheMd5PasswordEvenWithTheGetSuffix() throws Exception {
		// The version suffix comes after the password value in the query, so the MD5 check must
		// still pass with it attached; a different hash or no credentials at all gives 2020.
		String q = "shop/user/activeDetails?ent_id=1&user_id=20001&user_account=shop_a&password=";
		JSONObject ok = get(q + MD5 + "/version/1.0");
		assertEquals(0, code(ok));
		assertEquals("王芳", ok.getJSONObject("bizobj").getString("user_name"));
		assertEquals(2020, code(get(q + md5("other") + "/version/1.0")));
		assertEquals(2020, code(api("shop/user/list", "ent_id=1&page=1")));
	}

	@Test
	public void customerListPagesByFifty() throws Exception {
		// 55 customers at 50 per page: page 1 holds 50, page 2 the other 5, and page 3 is an empty
		// array. The page_info totals come back as strings.
		JSONObject p1 = api("shop/user/list/version/1.0", CRED + "&ent_id=1&keyword=&order_by=1&condition=1&page=1&pagesize=50");
		assertEquals(50, p1.getJSONArray("bizobj").length());
		assertEquals("55", p1.getJSONObject("page_info").getString("total_items"));
		assertEquals("2", p1.getJSONObject("page_info").getString("total_pages"));
		assertEquals(5, api("shop/user/list", CRED + "&ent_id=1&page=2&pagesize=50").getJSONArray("bizobj").length());
		assertEquals(0, api("shop/user/list", CRED + "&ent_id=1&page=3&pagesize=50").getJSONArray("bizobj").length());
	}

	@Test
	public void billListEndsWith1000AndRefundsKeepTheSameDayRule() throws Exception {
		assertEquals(15, api("shop/TcCard/ReceivablesList", CRED + "&ent_id=1&page=1&pagesize=15").getJSONArray("bizobj").length());
		// Unlike the customer list, paging past the end of the bill list answers code 1000, the
		// same code BaseFunc uses for a success without data.
		assertEquals(1000, code(api("shop/TcCard/ReceivablesList", CRED + "&ent_id=1&page=3&pagesize=15")));
		// One order's refund is refused with code 19 while another's is accepted.
		assertEquals(19, code(api("shop/TcCard/refund", CRED + "&qzOrderId=QZ1004&tcOrderId=TC7004")));
		assertEquals(0, code(api("shop/TcCard/refund", CRED + "&qzOrderId=QZ1001&tcOrderId=TC7001")));
		// After the refund request the detail shows refundStatus 1; the audit with operType 2 then
		// shows as refund_status 2 on the first list entry.
		JSONObject detail = api("shop/TcCard/BillDetail", CRED + "&qzOrderId=QZ1001&flowType=1").getJSONObject("bizobj");
		assertEquals("1", detail.getJSONObject("refundInfo").getString("refundStatus"));
		assertEquals(0, code(api("shop/TcCard/Audit", CRED + "&qzOrderId=QZ1001&tcOrderId=TC7001&operType=2")));
		assertEquals("2", api("shop/TcCard/ReceivablesList", CRED + "&ent_id=1&page=1").getJSONArray("bizobj")
				.getJSONObject(0).getString("refund_status"));
	}

	@Test
	public void postedNoticeIsListedAndDeleteRemovesIt() throws Exception {
		// The title is sent as URL-encoded UTF-8 and must come back decoded; the new notice heads
		// the list.
		JSONObject posted = api("shop/admin/postNotice", CRED + "&ent_id=1&title=%E6%B5%8B%E8%AF%95&content=hello");
		String id = posted.getJSONObject("bizobj").getString("an_id");
		JSONObject first = get("notice/list?" + CRED + "&ent_id=1&page=1&pagesize=10/version/1.0").getJSONArray("bizobj").getJSONObject(0);
		assertEquals("测试", first.getString("title"));
		assertEquals(0, code(api("shop/admin/delNotice", CRED + "&user_id=10001&ent_id=1&an_id=" + id)));
		// Once deleted, the notice's detail answers code 1.
		assertEquals(1, code(get("notice/detail?" + CRED + "&ent_id=1&an_id=" + id)));
	}

	@Test
	public void uploadIsStoredAndServed() throws Exception {
		// Hand-built multipart body with boundary b: the credentials as form fields, then the file
		// part.
		String body = "--b\r\nContent-Disposition: form-data; name=\"user_account\"\r\n\r\nshop_a\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"password\"\r\n\r\n" + MD5 + "\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nhi there\r\n--b--\r\n";
		String raw = http("POST", "public/upload/version/1.0", body, "multipart/form-data; boundary=b");
		String url = EncryptedJsonParser.parseEncryptedJson(raw).getJSONObject("bizobj").getString("url");
		// The returned URL starts with the server's base URL; the rest is fetched as a path and
		// must return the file's text as it is, not encrypted.
		assertEquals("hi there", http("GET", url.substring(server.baseUrl().length()), null, null));
	}

	@Test
	public void relayKeepsMessagesAndDeliversThePaymentNotice() throws Exception {
		// The relay speaks plain JSON, not the encrypted envelope. Login answers true, send queues
		// a message, and fetch hands queued messages over once, so a second fetch is empty.
		assertTrue(http("POST", "im/login", "{\"user\":\"10001\",\"sig\":\"sig-10001-a7f3\"}", null).contains("true"));
		http("POST", "im/send", "{\"sender\":\"20001\",\"receiver\":\"10001\",\"group\":false,\"elems\":[{\"type\":\"text\",\"text\":\"hi\"}]}", null);
		JSONArray got = new JSONObject(http("GET", "im/fetch?user=10001", null, null)).getJSONArray("messages");
		assertEquals("hi", got.getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));
		assertEquals(0, new JSONObject(http("GET", "im/fetch?user=10001", null, null)).getJSONArray("messages").length());
		// Paying a new order through Activation2 answers status 1 and queues a message for user
		// 10001. Its data is a JSON string with action 20 and the amount at two decimals (12.5
		// gives "12.50").
		String order = api("shop/TcCard/CreateOrderNo", CRED + "&ent_id=1&amt=12.5").getJSONObject("bizobj").getString("order_id");
		JSONObject paid = api("shop/TcCard/Activation2", CRED + "&ent_id=1&order_id=" + order
				+ "&global_user_id=00000000-0000-0000-0000-000000020001&amt=12.5&card_no=6288000000000001&time=123456");
		assertEquals(1, paid.getJSONObject("bizobj").getInt("status"));
		JSONObject elem = new JSONObject(http("GET", "im/fetch?user=10001", null, null)).getJSONArray("messages")
				.getJSONObject(0).getJSONArray("elems").getJSONObject(0);
		JSONObject data = new JSONObject(elem.getString("data"));
		assertEquals(20, data.getInt("action"));
		assertEquals("12.50", data.getJSONObject("description").getString("amt"));
	}

	private JSONObject api(String path, String form) throws IOException {
		// Posts a form and decrypts the answer; the result is null when the body is neither
		// encrypted JSON nor plain JSON.
		return EncryptedJsonParser.parseEncryptedJson(http("POST", path, form, "application/x-www-form-urlencoded; charset=UTF-8"));
	}

	private JSONObject get(String pathAndQuery) throws IOException {
		return EncryptedJsonParser.parseEncryptedJson(http("GET", pathAndQuery, null, null));
	}

	private static int code(JSONObject answer) throws Exception {
		return answer.getJSONObject("status").getInt("error_code");
	}

	/**
	 * Body and Content-Type are set only when there is a body. Answers with status 400 or above
	 * are read from the error stream, so the test still gets their body.
	 */
	private String http(String method, String path, String body, String type) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			if (type != null) {
				c.setRequestProperty("Content-Type", type);
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString("UTF-8");
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
