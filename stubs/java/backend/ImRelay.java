// Stand-in for the IM cloud (TIM / Wildfire servers): a message relay that keeps each user's messages
// until that user's client fetches them. Protocol: /im/login, /im/send, /im/fetch (plain JSON). As the IM clouds
// allow one login per user, a login answers a session number and ends the user's older session: a fetch that
// names an older session is answered 401 (the client is kicked offline).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class ImRelay {
	private final Map<String, String> sigs = new HashMap<>();
	private final Map<String, JsonArray> queues = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private long lastId;

	synchronized void addUser(String user, String sig) {
		sigs.put(user, sig);
	}

	synchronized boolean login(String user, String sig) {
		return sig != null && !sig.isEmpty() && sig.equals(sigs.get(user));
	}

	synchronized int newSession(String user) {
		return sessions.merge(user, 1, Integer::sum);
	}

	/** A fetch without a session (a test or a person at the relay) is always served. */
	synchronized boolean current(String user, String session) {
		return session == null || session.equals(String.valueOf(sessions.get(user)));
	}

	synchronized JsonObject send(String sender, String receiver, boolean group, JsonArray elems) {
		JsonObject msg = new JsonObject();
		msg.addProperty("id", ++lastId);
		msg.addProperty("sender", sender);
		msg.addProperty("receiver", receiver);
		msg.addProperty("group", group);
		// seconds (as TIM gives them) and milliseconds (as Wildfire gives them)
		long now = System.currentTimeMillis();
		msg.addProperty("time", now / 1000);
		msg.addProperty("time_ms", now);
		msg.add("elems", elems);
		queues.computeIfAbsent(receiver, k -> new JsonArray()).add(msg);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", lastId);
		answer.add("time", msg.get("time"));
		answer.add("time_ms", msg.get("time_ms"));
		return answer;
	}

	synchronized JsonArray fetch(String user) {
		JsonArray queue = queues.remove(user);
		return queue == null ? new JsonArray() : queue;
	}

	/** Answers one relay call: path is "login", "send" or "fetch"; returns {status, json}. */
	Object[] call(String path, String method, Map<String, String> query, JsonObject body) {
		JsonObject out = new JsonObject();
		if (path.equals("login") && method.equals("POST")) {
			boolean ok = login(str(body, "user"), str(body, "sig"));
			out.addProperty("ok", ok);
			if (!ok) {
				out.addProperty("error", "bad user or sig");
			} else {
				out.addProperty("session", newSession(str(body, "user")));
			}
			return new Object[] {ok ? 200 : 403, out};
		}
		if (path.equals("send") && method.equals("POST")) {
			String sender = str(body, "sender");
			String receiver = str(body, "receiver");
			if (sender.isEmpty() || receiver.isEmpty() || body == null || !body.has("elems") || !body.get("elems").isJsonArray()) {
				out.addProperty("error", "sender, receiver and elems are required");
				return new Object[] {400, out};
			}
			boolean group = body.has("group") && body.get("group").getAsBoolean();
			return new Object[] {200, send(sender, receiver, group, body.getAsJsonArray("elems"))};
		}
		if (path.equals("fetch") && query.containsKey("user") && !current(query.get("user"), query.get("session"))) {
			out.addProperty("error", "logged in on another device");
			return new Object[] {401, out};
		}
		if (path.equals("fetch") && query.containsKey("user")) {
			out.add("messages", fetch(query.get("user")));
			return new Object[] {200, out};
		}
		out.addProperty("error", "unknown relay call");
		return new Object[] {404, out};
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
