// Stand-in for the merchant backend's answer encryption: AES/ECB/PKCS5Padding with the key the app
// decrypts with (AesEcb, EncryptedJsonParser, MyGsonResponseBodyConverter), Base64 without line wrapping.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Aes {
	static final String KEY = "YOUR_AES_KEY_16B";

	private Aes() {
	}

	static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
