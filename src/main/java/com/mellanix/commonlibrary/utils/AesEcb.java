/*
 * Encrypts and decrypts text with one shared key: UTF-8 text goes in, Base64 comes out, and the
 * reverse.
 */
package com.mellanix.commonlibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB with PKCS5 padding; the cipher text travels as Base64.
 */
public class AesEcb {

	public static String Encrypt(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes, or init
		// throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String Decrypt(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		// A wrong key or damaged text makes doFinal throw.
		return new String(cipher.doFinal(Base64.decode(src.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
