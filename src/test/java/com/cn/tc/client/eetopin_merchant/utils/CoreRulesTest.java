/*
 * Checks core rules with a plain Application, so the app's own start-up does not run. These are
 * decrypting and trimming an AES-encrypted server body to JSON, null for any body that cannot be
 * read, the default SharedPrefs file, and card-number and amount formatting.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.mellanix.commonlibrary.utils.AesEcb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

	@Test
	public void serverBodyIsDecryptedAndCutToTheOuterObject() throws Exception {
		// The JSON is wrapped in a byte-order mark and a trailing newline, so the parser must cut
		// to the outer braces.
		String body = AesEcb.Encrypt("\ufeff{\"status\":{\"error_code\":0,\"error_msg\":\"\"},\"bizobj\":{\"v\":\"2.1\"}}\n", "YOUR_AES_KEY_16B");
		JSONObject json = EncryptedJsonParser.parseEncryptedJson(body);
		assertEquals("2.1", json.getJSONObject("bizobj").getString("v"));
		assertEquals(0, ResponseParser.parseStatus(json).getStatus_code());
	}

	@Test
	public void undecryptableBodyGivesNull() throws Exception {
		assertNull(EncryptedJsonParser.parseEncryptedJson("not a cipher text"));
		// Each of these gives null: text that is not cipher text, a body encrypted with a
		// different key that holds cut-off JSON, and null itself.
		assertNull(EncryptedJsonParser.parseEncryptedJson(AesEcb.Encrypt("{\"a\":", "OTHER_KEY_16BYTE")));
		assertNull(EncryptedJsonParser.parseEncryptedJson(null));
	}

	@Test
	public void defaultPrefsFileIsTheSessionFile() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPrefs.getInstance(context).putString("userId", "42");
		// getInstance(context) writes to the file named "sharedpref", and other files do not see
		// its keys.
		assertEquals("42", SharedPrefs.getInstance("sharedpref", context).getString("userId", ""));
		assertEquals("", new SharedPrefs("sharedpref_others", context).getString("userId", ""));
		SharedPrefs.getInstance(context).clear();
		assertEquals("", SharedPrefs.getInstance(context).getString("userId", ""));
	}

	@Test
	public void cardNumbersAndAmountsAreFormatted() {
		// Digits are grouped in fours, and the last group keeps whatever is left: 17 digits give
		// 4+4+4+4+1.
		assertEquals("6222 0202 0011 2233 4", StringUtil.formatCardNumber("62220202001122334"));
		// Existing spaces are dropped before grouping again.
		assertEquals("6222 0202", StringUtil.formatCardNumber("6222 020 2"));
		assertEquals("12.50", StringUtil.formatAmount(12.5));
		// Amounts round to two decimals, so 0.001 shows as "0.00".
		assertEquals("0.00", StringUtil.formatAmount(0.001));
	}
}
