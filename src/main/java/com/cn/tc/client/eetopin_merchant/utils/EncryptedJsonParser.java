package com.cn.tc.client.eetopin_merchant.utils;

import com.mellanix.commonlibrary.utils.AesEcb;

import org.json.JSONObject;

/**
 * Turns a server body into JSON: the body is AES/ECB + Base64; plain JSON is taken as it is.
 */
public class EncryptedJsonParser {

	public static JSONObject parseEncryptedJson(String body) {
		if (body == null) {
			return null;
		}
		try {
			String text = body.trim();
			// Only text not already starting with '{' is decrypted, so a plain JSON body passes
			// through unchanged.
			if (!text.startsWith("{")) {
				text = AesEcb.Decrypt(text, "YOUR_AES_KEY_16B");
			}
			// Only the part from the first '{' to the last '}' is kept, dropping characters around
			// the object; no such pair gives null.
			int start = text.indexOf('{');
			int end = text.lastIndexOf('}');
			if (start < 0 || end < start) {
				return null;
			}
			return new JSONObject(text.substring(start, end + 1));
		} catch (Exception e) {
			return null;
		}
	}
}
