// Stand-in for the merchant backend (the app's API base URL) and the IM relay: a JDK HTTP server whose
// state lives in memory, seeded from stubs/backend-seed.json (JVM property eetopin.seed). API answers are
// encrypted envelopes (see MerchantApi); /im/... is the plain-JSON relay; /files/... serves uploads.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	/** The "/version/<appVersion>" the app appends to every URL (after the query string on a GET). */
	private static final Pattern VERSION_SUFFIX = Pattern.compile("/version/[^/&=?]*$");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

	private final HttpServer server;
	private final ExecutorService pool;
	private final ImRelay relay = new ImRelay();
	private final MerchantApi api;

	private BackendServer(int port, Path seed) throws IOException {
		api = new MerchantApi(JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject(),
				relay, Files.createTempDirectory("eetopin-backend"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, Paths.get(System.getProperty("eetopin.seed", "stubs/backend-seed.json")));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("eetopin.api=" + s.baseUrl());
		System.out.println("eetopin.relay=127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null && VERSION_SUFFIX.matcher(query).find()) {
				query = VERSION_SUFFIX.matcher(query).replaceFirst("");
			} else {
				path = VERSION_SUFFIX.matcher(path).replaceFirst("");
			}
			path = path.replaceAll("^/+|/+$", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? baseUrl() : "http://" + host + "/";
			Map<String, String> params = new HashMap<>();
			parseForm(query, params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (path.startsWith("im/")) {
				JsonObject json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				Object[] answer = relay.call(path.substring(3), ex.getRequestMethod(), params, json);
				send(ex, (Integer) answer[0], "application/json; charset=UTF-8", answer[1].toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("files/")) {
				byte[] data = api.file(path.substring(6));
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String mime = URLConnection.guessContentTypeFromName(path);
					send(ex, 200, mime == null ? "application/octet-stream" : mime, data);
				}
				return;
			}
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> fileNames = new HashMap<>();
			Matcher m = BOUNDARY.matcher(type);
			if (type.startsWith("multipart/form-data") && m.find()) {
				parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2), params, files, fileNames);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			MerchantApi.Answer a = api.call(path.toLowerCase(), new MerchantApi.Req(params, files, fileNames, base));
			send(ex, a.httpStatus, a.html ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8",
					(a.html ? a.body : Aes.encrypt(a.body)).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (!key.isEmpty()) {
				into.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files, Map<String, String> fileNames) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerParam(head, "name");
			String fileName = headerParam(head, "filename");
			if (name != null && fileName != null) {
				files.put(name, data);
				fileNames.put(name, fileName);
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
