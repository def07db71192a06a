/* Stand-in part: the client side of the IM relay's HTTP protocol (/im/login, /im/send, /im/fetch), used by the Tencent IM and Wildfire stand-ins. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class RelayClient {
	private RelayClient() {
	}

	/** One relay request to base + path: POST of body when it is non-null, else GET; the answer's JSON, or a RelayException. */
	public static JSONObject call(String base, String path, JSONObject body) throws IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JSONObject j = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			if (code != 200) throw new RelayException(code, j.optString("error", "HTTP " + code));
			return j;
		} finally {
			c.disconnect();
		}
	}

	/** The relay's HTTP status behind a failed call, or -1. */
	public static int code(Exception e) {
		return e instanceof RelayException ? ((RelayException) e).code : -1;
	}

	public static class RelayException extends IOException {
		final int code;

		public RelayException(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
