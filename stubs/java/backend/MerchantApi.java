// Stand-in for the merchant backend's API: each endpoint the app calls, answered from the request and
// the in-memory state in the envelope {"status":{"error_code","error_msg"},"page_info":{..},"bizobj":..}.
// Login takes the plain password; every other call is checked against user_account + md5(password).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MerchantApi {
	static final class Req {
		final Map<String, String> params;
		final Map<String, byte[]> files;
		final Map<String, String> fileNames;
		final String base;

		Req(Map<String, String> params, Map<String, byte[]> files, Map<String, String> fileNames, String base) {
			this.params = params;
			this.files = files;
			this.fileNames = fileNames;
			this.base = base;
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}
	}

	static final class Answer {
		final int httpStatus;
		final String body;
		final boolean html;

		Answer(int httpStatus, String body, boolean html) {
			this.httpStatus = httpStatus;
			this.body = body;
			this.html = html;
		}
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final long DAY = 86400;

	private final ImRelay relay;
	private final Path dir;
	private final JsonObject version;
	private final List<JsonObject> merchants, staff, customers, cards, coupons, goods, bills, notices, topics, comments, dynamics, groups;
	private final List<JsonObject> orders = new ArrayList<>(), feedback = new ArrayList<>();
	private final Map<String, BiFunction<Req, JsonObject, JsonObject>> routes = new HashMap<>();
	private int orderSeq = 2000, fileSeq;

	MerchantApi(JsonObject seed, ImRelay relay, Path dir) {
		this.relay = relay;
		this.dir = dir;
		version = seed.getAsJsonObject("version");
		merchants = load(seed, "merchants");
		staff = load(seed, "staff");
		customers = load(seed, "customers");
		cards = load(seed, "cards");
		coupons = load(seed, "coupons");
		goods = load(seed, "goods");
		bills = load(seed, "bills");
		notices = load(seed, "notices");
		topics = load(seed, "topics");
		comments = load(seed, "comments");
		dynamics = load(seed, "dynamics");
		groups = load(seed, "groups");
		for (JsonObject s : staff) {
			relay.addUser(str(s, "user_id"), str(s, "user_sig"));
		}
		for (JsonObject b : bills) {
			if (!str(b, "refund_status").isEmpty()) {
				b.addProperty("refund_launch", Math.min(now(), lng(b, "t") + 300));
			}
			if ("3".equals(str(b, "refund_status"))) {
				b.addProperty("refund_time", Math.min(now(), lng(b, "t") + 600));
			}
		}
		routes.put("shop/index/versioncheck", this::versionCheck);
		routes.put("shop/user/updatepwd", this::updatePwd);
		routes.put("feedback/add", this::feedback);
		routes.put("shop/card/check", this::checkCoupon);
		routes.put("shop/user/list", this::customerList);
		routes.put("shop/user/activedetails", this::customerDetail);
		routes.put("shop/user/remark", this::remark);
		routes.put("my/customerservice", this::customerService);
		routes.put("shop/address/list", this::addressList);
		routes.put("notice/list", this::noticeList);
		routes.put("notice/detail", (r, me) -> ok(noticeView(notice(r, me))));
		routes.put("user/enttopic", this::entTopic);
		routes.put("user/topicdetail", this::topicDetail);
		routes.put("user/commentlist", this::commentList);
		routes.put("user/topiccomment", this::topicComment);
		routes.put("shop/admin/postnotice", this::postNotice);
		routes.put("shop/admin/posttopic", this::postTopic);
		routes.put("shop/admin/hidetopic", this::hideTopic);
		routes.put("shop/admin/delnotice", this::delNotice);
		routes.put("shop/dynamic/dynamiclist", this::dynamicList);
		routes.put("shop/dynamic/release", this::release);
		routes.put("shop/dynamic/bindgoodslist", this::bindGoods);
		routes.put("public/upload", (r, me) -> {
			String url = upload(r, "jpg");
			return ok(obj("url", url, "path", url));
		});
		routes.put("public/uploadimfile", (r, me) -> ok(obj("file_url", upload(r, "bin"))));
		routes.put("shop/tccard/receivableslist", this::receivables);
		routes.put("shop/tccard/billdetail", this::billDetail);
		routes.put("shop/tccard/refund", this::refund);
		routes.put("shop/tccard/audit", this::audit);
		routes.put("shop/tccard/createorderno", this::createOrder);
		routes.put("shop/tccard/activation2", this::activation);
		routes.put("gchat/getusergroup", this::userGroups);
		routes.put("gchat/groupdetail", (r, me) -> ok(array(groupView(group(r, me)))));
		routes.put("gchat/getuserinfobyggid", this::groupMembers);
		routes.put("gchat/edit", this::editGroup);
		routes.put("gchat/inmember", this::addMembers);
		routes.put("gchat/out", this::removeMembers);
		routes.put("gchat/groupdismiss", this::dismissGroup);
	}

	/** The path of the topic pages (lower case, as call gets it), followed by the topic id and the viewer's ids. */
	private static final String TOPIC_PAGE = "mobile/topic/detailinner/id/";

	synchronized Answer call(String path, Req r) {
		try {
			if (path.startsWith("goods/")) {
				return goodsPage(path.substring(6));
			}
			if (path.startsWith(TOPIC_PAGE)) {
				return topicPage(path.substring(TOPIC_PAGE.length()).split("/")[0]);
			}
			JsonObject out;
			if (path.equals("shop/login/in")) {
				out = login(r);
			} else if (path.equals("public/uploaderrorlog")) {
				out = ok(obj("path", upload(r, "txt")));
			} else {
				BiFunction<Req, JsonObject, JsonObject> route = routes.get(path);
				if (route == null) {
					throw new Fail(404, "接口不存在");
				}
				out = route.apply(r, auth(r));
			}
			return new Answer(200, GSON.toJson(out), false);
		} catch (Fail f) {
			return new Answer(f.code == 404 ? 404 : 200, GSON.toJson(obj("status", obj("error_code", f.code, "error_msg", f.getMessage()))), false);
		}
	}

	byte[] file(String name) {
		try {
			return name.matches("[0-9]+\\.[a-z0-9]+") && Files.exists(dir.resolve(name)) ? Files.readAllBytes(dir.resolve(name)) : null;
		} catch (IOException e) {
			return null;
		}
	}

	// ---- account ----

	private JsonObject login(Req r) {
		JsonObject s = find(staff, "user_account", r.p("user_account"));
		if (s == null) {
			throw new Fail(2020, "未查询到该客服");
		}
		if (lng(s, "is_lock") == 1) {
			throw new Fail(2020, "该账号已停用");
		}
		if (!str(s, "password").equals(r.p("password"))) {
			throw new Fail(2020, "密码有误");
		}
		JsonObject m = find(merchants, "ent_id", str(s, "ent_id"));
		JsonArray biz = new JsonArray();
		biz.add(obj("merchant_id", str(m, "merchant_id"), "ent_id", str(s, "ent_id"), "ent_name", str(m, "ent_name"),
				"global_ent_id", str(m, "global_ent_id"), "global_user_id", gid(str(s, "user_id")), "dept_id", str(s, "dept_id"),
				"user_id", str(s, "user_id"), "name", str(s, "name"), "shot_name", str(m, "shot_name"),
				"mobile_phone", str(s, "mobile_phone"), "user_account", str(s, "user_account"), "is_lock", lng(s, "is_lock"),
				"identity", str(s, "identity"), "introduce", str(s, "introduce"), "avtar_path", "", "user_type", str(s, "user_type"),
				"mer_no", str(s, "mer_no"), "user_sig", str(s, "user_sig"), "is_brand", lng(m, "is_brand"), "im_is_open", lng(m, "im_is_open")));
		return ok(biz);
	}

	private JsonObject auth(Req r) {
		JsonObject s = find(staff, "user_account", r.p("user_account"));
		if (s == null || !md5(str(s, "password")).equals(r.p("password").toLowerCase(Locale.ROOT))) {
			throw new Fail(2020, "账号或密码有误，请重新登录");
		}
		if (lng(s, "is_lock") == 1) {
			throw new Fail(2020, "该账号已停用");
		}
		return s;
	}

	private JsonObject versionCheck(Req r, JsonObject me) {
		String cur = r.p("curr_version"), v = str(version, "v");
		int s = compareVersions(cur, str(version, "min")) < 0 ? 2 : compareVersions(cur, v) < 0 ? 1 : 0;
		// the newest version's package, served under files/ beside the uploads (which count from 1)
		byte[] apk = ("eetopin merchant " + v + " package\n").getBytes(StandardCharsets.UTF_8);
		try {
			Files.write(dir.resolve("0.apk"), apk);
		} catch (IOException e) {
			throw new Fail(1, "文件保存失败");
		}
		return ok(obj("s", s, "dc", str(version, "dc"), "v", v, "d", r.base + "files/0.apk", "size", String.valueOf(apk.length)));
	}

	private JsonObject updatePwd(Req r, JsonObject me) {
		self(r, "global_user_id", gid(str(me, "user_id")));
		String nw = r.p("new_pwd");
		if (!str(me, "password").equals(r.p("ori_pwd"))) {
			throw new Fail(1, "原密码不正确");
		}
		if (!nw.equals(r.p("confirm_pwd"))) {
			throw new Fail(1, "两次输入的新密码不一致");
		}
		if (nw.length() < 8 || nw.length() > 16) {
			throw new Fail(1, "新密码长度须为8-16位");
		}
		me.addProperty("password", nw);
		return ok(new JsonObject());
	}

	private JsonObject feedback(Req r, JsonObject me) {
		String content = r.p("content");
		double words = 0;
		for (char c : content.toCharArray()) {
			words += c > 0 && c < 127 ? 0.5 : 1;
		}
		if (content.isEmpty() || Math.round(words) > 1000) {
			throw new Fail(1, "反馈内容不能为空且不超过1000字");
		}
		JsonObject f = obj("feedback_id", feedback.size() + 1, "user_id", str(me, "user_id"), "ent_id", str(me, "ent_id"),
				"content", content, "device_num", r.p("device_num"), "t", now());
		feedback.add(f);
		return ok(obj("feedback_id", f.get("feedback_id")));
	}

	private JsonObject checkCoupon(Req r, JsonObject me) {
		ent(r, me);
		JsonObject c = find(coupons, "verify_code", r.p("verify_code"));
		if (c == null || !str(c, "ent_id").equals(str(me, "ent_id"))) {
			return ok(obj("status", 0, "msg", "无效的验证码"));
		}
		if (lng(c, "used") == 1) {
			return ok(obj("status", 0, "msg", str(c, "title") + "已使用"));
		}
		c.addProperty("used", 1);
		return ok(obj("status", 1, "msg", "验证成功：" + str(c, "title")));
	}

	// ---- customers and staff ----

	private JsonObject customerList(Req r, JsonObject me) {
		ent(r, me);
		self(r, "global_user_id", gid(str(me, "user_id")));
		String key = r.p("keyword");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : ofEnt(customers, me)) {
			boolean match = str(c, "name").contains(key) || str(c, "nick_name").contains(key) || str(c, "mobile").contains(key);
			if (match && (!"2".equals(r.p("condition")) || lng(c, "t") >= now() - 30 * DAY)) {
				list.add(c);
			}
		}
		Collator collator = Collator.getInstance(Locale.CHINA);
		list.sort("2".equals(r.p("order_by")) ? newestFirst() : (a, b) -> collator.compare(str(a, "name"), str(b, "name")));
		return page(list, r, 50, c -> obj("user_id", c.get("user_id"), "global_user_id", gid(str(c, "user_id")),
				"name", str(c, "name"), "nick_name", str(c, "nick_name"), "avatar", "", "mobile", str(c, "mobile"), "sex", c.get("sex"),
				"birthday", str(c, "birthday"), "age", age(str(c, "birthday")), "is_vip", c.get("is_vip"),
				"shop_vip_state", c.get("is_vip"), "login_time", c.get("t")));
	}

	private JsonObject customer(Req r, JsonObject me) {
		JsonObject c = find(customers, "user_id", r.p("user_id"));
		if (c == null || !str(c, "ent_id").equals(str(ent(r, me), "ent_id"))) {
			throw new Fail(1, "客户不存在");
		}
		return c;
	}

	private JsonObject customerDetail(Req r, JsonObject me) {
		JsonObject c = customer(r, me);
		JsonArray st = c.getAsJsonArray("st");
		return ok(obj("visit_m_site", st.get(0), "visit_pc_site", st.get(1), "read_topic", st.get(2), "share_topic", st.get(3),
				"login", st.get(4), "discription", str(c, "remark"), "last_login_time", c.get("t"), "avatar_url", "",
				"user_name", str(c, "name"), "nickname", str(c, "nick_name"), "sex", c.get("sex"), "mobile", str(c, "mobile"),
				"is_mem", c.get("is_vip")));
	}

	private JsonObject remark(Req r, JsonObject me) {
		JsonObject c = customer(r, me);
		String remark = r.p("remark");
		if (remark.codePointCount(0, remark.length()) > 200) {
			throw new Fail(1, "备注不能超过200字");
		}
		c.addProperty("remark", remark);
		return ok(obj("user_id", c.get("user_id"), "remark", remark));
	}

	private JsonObject customerService(Req r, JsonObject me) {
		JsonObject c = customer(r, me);
		JsonObject s = find(staff, "user_id", str(c, "staff"));
		for (int i = 0; s == null && i < staff.size(); i++) {
			if (str(staff.get(i), "ent_id").equals(str(me, "ent_id")) && lng(staff.get(i), "kefu") == 1) {
				s = staff.get(i);
			}
		}
		return ok(obj("user_id", str(s, "user_id"), "is_vip", c.get("is_vip")));
	}

	private JsonObject addressList(Req r, JsonObject me) {
		ent(r, me);
		String key = r.p("keyword");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : ofEnt(staff, me)) {
			if (str(s, "name").contains(key) || str(s, "spell_full").contains(key) || str(s, "mobile_phone").contains(key)) {
				list.add(s);
			}
		}
		JsonObject out = page(list, r, 50, this::staffView);
		JsonArray service = new JsonArray();
		for (int i = 0; num(r.p("page"), 1) <= 1 && i < list.size(); i++) {
			if (lng(list.get(i), "kefu") == 1) {
				JsonObject v = staffView(list.get(i));
				v.addProperty("dept_id", 10000);
				v.addProperty("dept_name", "客服组");
				service.add(v);
			}
		}
		out.add("bizobj", obj("addbook", out.get("bizobj"), "custlist", service));
		return out;
	}

	private JsonObject staffView(JsonObject s) {
		return obj("global_user_id", gid(str(s, "user_id")), "ent_id", s.get("ent_id"), "user_id", s.get("user_id"),
				"user_name", str(s, "name"), "dept_id", s.get("dept_id"), "dept_name", str(s, "dept_name"), "post_name", str(s, "post_name"),
				"sex", s.get("sex"), "mobile_phone", str(s, "mobile_phone"), "introduce", str(s, "introduce"),
				"identity", str(s, "identity"), "is_del", 0, "avatar_path", "", "is_lock", lng(s, "is_lock"),
				"spell_full", str(s, "spell_full"), "spell", str(s, "spell"));
	}

	// ---- notices, topics, comments ----

	private JsonObject noticeList(Req r, JsonObject me) {
		ent(r, me);
		List<JsonObject> list = ofEnt(notices, me);
		list.sort(newestFirst());
		return page(list, r, 10, this::noticeView);
	}

	private JsonObject notice(Req r, JsonObject me) {
		JsonObject n = find(notices, "an_id", r.p("an_id"));
		if (n == null || !str(n, "ent_id").equals(str(ent(r, me), "ent_id"))) {
			throw new Fail(1, "公告不存在或已删除");
		}
		return n;
	}

	private JsonObject noticeView(JsonObject n) {
		return obj("an_id", n.get("an_id"), "is_del", 0, "op_user_id", str(n, "op_user_id"), "ent_id", str(n, "ent_id"),
				"title", str(n, "title"), "content", str(n, "content"), "gmt_create", n.get("t"), "gmt_modified", n.get("t"));
	}

	private JsonObject postNotice(Req r, JsonObject me) {
		ent(r, me);
		if (r.p("title").isEmpty() || r.p("content").isEmpty()) {
			throw new Fail(1, "标题和内容不能为空");
		}
		JsonObject n = obj("an_id", nextId(notices, "an_id"), "ent_id", me.get("ent_id"), "op_user_id", str(me, "user_id"),
				"title", r.p("title"), "content", r.p("content"), "t", now());
		notices.add(n);
		return ok(noticeView(n));
	}

	private JsonObject delNotice(Req r, JsonObject me) {
		self(r, "user_id", str(me, "user_id"));
		JsonObject n = notice(r, me);
		notices.remove(n);
		return ok(obj("an_id", n.get("an_id")));
	}

	private JsonObject topic(String id, JsonObject me) {
		JsonObject t = find(topics, "topic_id", id);
		if (t == null || !str(t, "ent_id").equals(str(me, "ent_id"))) {
			throw new Fail(1, "话题不存在");
		}
		return t;
	}

	private JsonObject topicView(JsonObject t) {
		JsonObject m = find(merchants, "ent_id", str(t, "ent_id"));
		JsonArray praise = new JsonArray(), forward = new JsonArray();
		for (JsonElement id : t.getAsJsonArray("praise")) {
			praise.add(obj("user_id", id.getAsString(), "avatar", "", "topic_id", str(t, "topic_id")));
		}
		for (JsonElement id : t.getAsJsonArray("transpond")) {
			forward.add(obj("user_id", id.getAsString(), "avatar", ""));
		}
		return obj("topic_id", str(t, "topic_id"), "ent_id", str(t, "ent_id"), "title", str(t, "title"), "content", str(t, "content"),
				"gmt_create", t.get("t"), "gmt_modified", t.get("t"), "user_id", str(t, "user_id"), "global_user_id", gid(str(t, "user_id")),
				"user_name", name(str(t, "user_id")), "images", str(t, "images"), "is_hide", lng(t, "is_hide"),
				"praise_num", praise.size(), "comment_num", commentsOf(t).size(), "is_praised", 0, "avatar", "",
				"shot_name", str(m, "shot_name"), "member_num", ofEnt(customers, t).size(), "g_id", "",
				"praiselist", praise, "transpond_user_info", forward);
	}

	private JsonObject entTopic(Req r, JsonObject me) {
		ent(r, me);
		List<JsonObject> all = ofEnt(topics, me);
		all.sort(newestFirst());
		long before = "1".equals(r.p("direction")) ? num(r.p("timestamp"), Long.MAX_VALUE) : Long.MAX_VALUE;
		JsonArray items = new JsonArray();
		for (JsonObject t : all) {
			if (lng(t, "t") < before && items.size() < 10) {
				items.add(topicView(t));
			}
		}
		JsonObject out = ok(items);
		out.add("page_info", pageInfo(1, 10, all.size()));
		return out;
	}

	private JsonObject topicDetail(Req r, JsonObject me) {
		if (r.p("topic_id").isEmpty() && str(find(groups, "g_id", r.p("g_id")), "topic_id").isEmpty()) {
			return ok(new JsonArray()); // a group not made from a topic
		}
		JsonObject t = topic(r.p("topic_id").isEmpty() ? str(find(groups, "g_id", r.p("g_id")), "topic_id") : r.p("topic_id"), me);
		JsonObject v = topicView(t);
		JsonArray latest = new JsonArray();
		for (JsonObject c : commentsOf(t)) {
			if (latest.size() < 3) {
				latest.add(commentView(c));
			}
		}
		v.add("commentlist", latest);
		JsonArray biz = new JsonArray();
		biz.add(v);
		return ok(biz);
	}

	private List<JsonObject> commentsOf(JsonObject t) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : comments) {
			if (str(c, "topic_id").equals(str(t, "topic_id"))) {
				list.add(c);
			}
		}
		list.sort(newestFirst());
		return list;
	}

	private JsonObject commentView(JsonObject c) {
		String name = str(c, "user_name").isEmpty() ? name(str(c, "user_id")) : str(c, "user_name");
		return obj("cmt_id", str(c, "cmt_id"), "topic_id", str(c, "topic_id"), "user_id", str(c, "user_id"), "user_name", name,
				"content", str(c, "content"), "images", str(c, "images"), "to_user_id", str(c, "to_user_id"),
				"to_user_name", name(str(c, "to_user_id")), "is_del", "0", "del_user_id", "", "gmt_create", str(c, "t"), "avatar", "");
	}

	private JsonObject commentList(Req r, JsonObject me) {
		return page(commentsOf(topic(r.p("topic_id"), me)), r, 10, this::commentView);
	}

	private JsonObject topicComment(Req r, JsonObject me) {
		JsonObject t = topic(r.p("topic_id"), me);
		self(r, "user_id", str(me, "user_id"));
		if (r.p("content").isEmpty()) {
			throw new Fail(1, "评论内容不能为空");
		}
		List<String> images = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(r.p("image"));
		while (m.find()) {
			images.add(m.group(1));
		}
		JsonObject c = obj("cmt_id", nextId(comments, "cmt_id"), "topic_id", t.get("topic_id"), "user_id", str(me, "user_id"),
				"user_name", r.p("user_name"), "content", r.p("content"), "images", String.join(",", images),
				"to_user_id", r.p("to_user_id"), "t", now());
		comments.add(c);
		return ok(obj("cmt_id", c.get("cmt_id")));
	}

	private JsonObject postTopic(Req r, JsonObject me) {
		ent(r, me);
		self(r, "global_user_id", gid(str(me, "user_id")));
		if (r.p("title").isEmpty() || r.p("content").isEmpty()) {
			throw new Fail(1, "标题和内容不能为空");
		}
		JsonObject t = obj("topic_id", nextId(topics, "topic_id"), "ent_id", me.get("ent_id"), "user_id", str(me, "user_id"),
				"title", r.p("title"), "content", r.p("content"), "images", r.p("img"), "is_hide", 0,
				"praise", new JsonArray(), "transpond", new JsonArray(), "t", now());
		topics.add(t);
		return ok(topicView(t));
	}

	private JsonObject hideTopic(Req r, JsonObject me) {
		ent(r, me);
		self(r, "user_id", str(me, "user_id"));
		JsonObject t = topic(r.p("topic_id"), me);
		String want = r.p("is_hide");
		long hide = want.equals("0") || want.equals("1") ? Long.parseLong(want) : 1 - lng(t, "is_hide");
		t.addProperty("is_hide", hide);
		return ok(obj("topic_id", str(t, "topic_id"), "is_hide", hide));
	}

	// ---- dynamics, goods, uploads ----

	private JsonObject dynamicList(Req r, JsonObject me) {
		ent(r, me);
		List<JsonObject> list = ofEnt(dynamics, me);
		list.sort(newestFirst());
		return page(list, r, 10, d -> obj("dynamic_id", d.get("dynamic_id"), "ent_id", str(d, "ent_id"), "content", str(d, "content"),
				"pics", str(d, "pics"), "create_time", str(d, "t"), "goods_id", str(d, "goods_id"),
				"goods_url", !str(d, "goods_url").isEmpty() ? str(d, "goods_url") : str(d, "goods_id").isEmpty() ? "" : goodsUrl(r, d)));
	}

	private JsonObject release(Req r, JsonObject me) {
		ent(r, me);
		List<String> pics = new ArrayList<>();
		for (int i = 0; !r.p("pics[" + i + "]").isEmpty(); i++) {
			pics.add(r.p("pics[" + i + "]"));
		}
		if (r.p("content").isEmpty() && pics.isEmpty()) {
			throw new Fail(1, "请输入动态内容");
		}
		JsonObject g = find(goods, "goods_id", r.p("goods_id"));
		if (!r.p("goods_id").isEmpty() && (g == null || !str(g, "ent_id").equals(str(me, "ent_id")))) {
			throw new Fail(1, "商品不存在");
		}
		JsonObject d = obj("dynamic_id", nextId(dynamics, "dynamic_id"), "ent_id", me.get("ent_id"), "content", r.p("content"),
				"pics", String.join(",", pics), "goods_id", r.p("goods_id"), "goods_url", r.p("goods_url"), "t", now());
		dynamics.add(d);
		return ok(obj("dynamic_id", d.get("dynamic_id")));
	}

	private JsonObject bindGoods(Req r, JsonObject me) {
		ent(r, me);
		return page(ofEnt(goods, me), r, 10, g -> obj("goods_id", str(g, "goods_id"), "goods_name", str(g, "goods_name"),
				"goods_img", str(g, "goods_img"), "goods_url", goodsUrl(r, g),
				"price", str(g, "price"), "bonus", str(g, "bonus")));
	}

	/** The goods page carries a query string: the app appends "&merchant=1" to it. */
	private static String goodsUrl(Req r, JsonObject g) {
		return r.base + "goods/" + str(g, "goods_id") + "?ent_id=" + str(g, "ent_id");
	}

	/** The topic's own web page (the app's detail screen shows it): title, text and its photos. */
	private Answer topicPage(String id) {
		JsonObject t = find(topics, "topic_id", id);
		if (t == null) {
			return new Answer(404, "<html><body>话题不存在</body></html>", true);
		}
		StringBuilder html = new StringBuilder("<html><body><h3>" + str(t, "title") + "</h3><p>" + str(t, "content") + "</p>");
		for (String image : str(t, "images").split(",")) {
			html.append(image.isEmpty() ? "" : "<img src=\"" + image + "\"/>");
		}
		return new Answer(200, html.append("</body></html>").toString(), true);
	}

	private Answer goodsPage(String id) {
		JsonObject g = find(goods, "goods_id", id);
		String html = g == null ? "<html><body>商品不存在</body></html>"
				: "<html><body><h3>" + str(g, "goods_name") + "</h3><p>¥" + str(g, "price") + "</p></body></html>";
		return new Answer(g == null ? 404 : 200, html, true);
	}

	private String upload(Req r, String defaultExt) {
		byte[] data = r.files.get("file");
		if (data == null || data.length == 0) {
			throw new Fail(1, "没有上传文件");
		}
		String name = String.valueOf(r.fileNames.get("file")), ext = r.p("file_type").toLowerCase(Locale.ROOT);
		if (ext.isEmpty()) {
			ext = data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 ? "jpg"
					: name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : defaultExt;
		}
		String file = (++fileSeq) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "bin");
		try {
			Files.write(dir.resolve(file), data);
		} catch (IOException e) {
			throw new Fail(1, "文件保存失败");
		}
		return r.base + "files/" + file;
	}

	// ---- card bills and payments ----

	private JsonObject receivables(Req r, JsonObject me) {
		ent(r, me);
		String card = r.p("q_card_no").replace(" ", "");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject b : ofEnt(bills, me)) {
			if (str(b, "card_no").contains(card)) {
				list.add(b);
			}
		}
		list.sort(newestFirst());
		JsonObject out = page(list, r, 15, b -> obj("receive_time", str(b, "t"), "card_no", str(b, "card_no"),
				"amount", str(b, "amount"), "flow_type", str(b, "flow_type"), "tc_orderid", str(b, "tc_orderid"),
				"qz_orderid", str(b, "qz_orderid"), "refund_status", str(b, "refund_status")));
		if (out.getAsJsonArray("bizobj").size() == 0) {
			throw new Fail(1000, "暂无收款记录");
		}
		return out;
	}

	private JsonObject bill(Req r, JsonObject me) {
		JsonObject b = find(bills, "qz_orderid", r.p("qzOrderId"));
		if (b == null || !str(b, "ent_id").equals(str(me, "ent_id"))
				|| !r.p("tcOrderId").isEmpty() && !r.p("tcOrderId").equals(str(b, "tc_orderid"))
				|| !r.p("flowType").isEmpty() && !r.p("flowType").equals(str(b, "flow_type"))) {
			throw new Fail(1, "账单不存在");
		}
		return b;
	}

	private JsonObject billDetail(Req r, JsonObject me) {
		JsonObject b = bill(r, me);
		String amount = str(b, "amount").replace("-", ""), status = str(b, "refund_status");
		return ok(obj("baseInfo", obj("cardNo", str(b, "card_no"), "consumeTime", time(b, "t"), "amount", amount),
				"refundInfo", obj("refundAmount", status.isEmpty() ? "" : amount, "refundStatus", status,
						"refundLaunchTime", time(b, "refund_launch"), "refundTime", time(b, "refund_time"))));
	}

	private JsonObject refund(Req r, JsonObject me) {
		JsonObject b = bill(r, me);
		String status = str(b, "refund_status");
		if (!str(b, "amount").startsWith("-")) {
			throw new Fail(1, "充值记录不能退款");
		}
		if (status.equals("1") || status.equals("3")) {
			throw new Fail(1, status.equals("1") ? "该账单已申请退款，等待审核" : "该账单已退款");
		}
		sameDay(b);
		b.addProperty("refund_status", "1");
		b.addProperty("refund_launch", now());
		return ok(obj("qz_orderid", str(b, "qz_orderid"), "refund_status", "1"));
	}

	private JsonObject audit(Req r, JsonObject me) {
		JsonObject b = bill(r, me);
		String op = r.p("operType");
		if (!op.equals("1") && !op.equals("2")) {
			throw new Fail(1, "审核类型有误");
		}
		if (!"1".equals(str(b, "refund_status"))) {
			throw new Fail(1, "该账单没有待审核的退款");
		}
		if (op.equals("1")) {
			sameDay(b);
			JsonObject card = find(cards, "card_no", str(b, "card_no"));
			if (card != null) {
				card.addProperty("balance", money(str(card, "balance")).add(money(str(b, "amount")).negate()).toPlainString());
			}
			b.addProperty("refund_time", now());
		}
		b.addProperty("refund_status", op.equals("1") ? "3" : "2");
		return ok(obj("qz_orderid", str(b, "qz_orderid"), "refund_status", str(b, "refund_status")));
	}

	private void sameDay(JsonObject bill) {
		if (!day(lng(bill, "t")).equals(LocalDate.now())) {
			throw new Fail(19, "仅支持当日消费退款，如需退款请联系客服");
		}
	}

	private JsonObject createOrder(Req r, JsonObject me) {
		ent(r, me);
		BigDecimal amt = amount(r.p("amt"));
		JsonObject o = obj("order_id", "QZ" + (++orderSeq), "ent_id", str(me, "ent_id"), "amt", amt.toPlainString(),
				"user_id", str(me, "user_id"), "paid", false);
		orders.add(o);
		return ok(obj("order_id", str(o, "order_id")));
	}

	private JsonObject activation(Req r, JsonObject me) {
		JsonObject m = ent(r, me);
		JsonObject o = find(orders, "order_id", r.p("order_id"));
		if (o == null || !str(o, "ent_id").equals(str(me, "ent_id"))) {
			throw new Fail(1, "订单不存在");
		}
		if (o.get("paid").getAsBoolean()) {
			throw new Fail(1, "订单已支付");
		}
		BigDecimal amt = amount(r.p("amt"));
		if (amt.compareTo(money(str(o, "amt"))) != 0) {
			throw new Fail(1, "收款金额与订单不符");
		}
		JsonObject card = find(cards, "card_no", r.p("card_no"));
		String owner = str(card, "user_id");
		String token = r.p("global_user_id").isEmpty() ? r.p("user_id") : r.p("global_user_id");
		if (card == null || token.isEmpty() || !token.equals(owner) && !token.equals(gid(owner)) || !r.p("time").matches("[0-9]+")) {
			return ok(obj("status", 2, "msg", "付款码无效"));
		}
		BigDecimal balance = money(str(card, "balance"));
		if (balance.compareTo(amt) < 0) {
			return ok(obj("status", 2, "msg", "余额不足"));
		}
		card.addProperty("balance", balance.subtract(amt).toPlainString());
		o.addProperty("paid", true);
		bills.add(obj("qz_orderid", str(o, "order_id"), "tc_orderid", "TC" + (8000 + bills.size()), "ent_id", me.get("ent_id"),
				"card_no", str(card, "card_no"), "amount", "-" + amt.toPlainString(), "flow_type", "1", "t", now()));
		JsonObject notice = obj("action", 20, "description", obj("amt", amt.toPlainString(), "card_no", str(card, "card_no"),
				"order_id", str(o, "order_id"), "ent_name", str(m, "ent_name"), "nick_name", r.p("nick_name"), "time", now()));
		JsonArray elems = new JsonArray();
		elems.add(obj("type", "custom", "data", GSON.toJson(notice)));
		relay.send("system", str(me, "user_id"), false, elems);
		return ok(obj("status", 1, "msg", "收款成功", "order_id", str(o, "order_id")));
	}

	private static BigDecimal amount(String text) {
		BigDecimal amt = text.matches("[0-9]+(\\.[0-9]{1,2})?") ? money(text) : BigDecimal.ZERO;
		if (amt.signum() <= 0 || amt.compareTo(new BigDecimal(5000)) > 0) {
			throw new Fail(1, "请输入正确的金额（0-5000元）");
		}
		return amt;
	}

	private static BigDecimal money(String text) {
		return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
	}

	// ---- chat groups (the XMPP rooms g_id@conference.<xmpp host>) ----

	private JsonObject userGroups(Req r, JsonObject me) {
		ent(r, me);
		self(r, "user_id", str(me, "user_id"));
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject g : ofEnt(groups, me)) {
			if (members(g).contains(str(me, "user_id")) && str(g, "g_nick").contains(r.p("keyword"))) {
				list.add(g);
			}
		}
		return page(list, r, 20, this::groupView);
	}

	private JsonObject group(Req r, JsonObject me) {
		JsonObject g = find(groups, "g_id", r.p("g_id"));
		if (g == null || !str(g, "ent_id").equals(str(me, "ent_id"))) {
			throw new Fail(1, "该群已解散");
		}
		return g;
	}

	private JsonObject groupView(JsonObject g) {
		return obj("id", str(g, "g_id"), "g_id", str(g, "g_id"), "ent_id", str(g, "ent_id"), "user_id", str(g, "user_id"),
				"g_nick", str(g, "g_nick"), "g_type", str(g, "g_type"), "intro", str(g, "intro"), "gmt_create", str(g, "t"),
				"avatar_path", "", "is_ent", str(g, "is_ent"), "member_num", members(g).size(), "nick_name", name(str(g, "user_id")));
	}

	private static List<String> members(JsonObject g) {
		List<String> ids = new ArrayList<>();
		for (JsonElement e : g.getAsJsonArray("members")) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	/** Members, the owner first; user_identity 4 = a customer of the shop, 1 = its staff. */
	private JsonObject groupMembers(Req r, JsonObject me) {
		JsonObject g = group(r, me);
		List<JsonObject> list = new ArrayList<>();
		for (String id : members(g)) {
			boolean customer = find(customers, "user_id", id) != null;
			list.add(id.equals(str(g, "user_id")) ? 0 : list.size(), obj("user_id", id, "ent_id", str(g, "ent_id"), "nick_name", name(id),
					"user_name", name(id), "avatar", "", "global_user_id", gid(id), "user_identity", customer ? "4" : "1"));
		}
		return ok(GSON.toJsonTree(list));
	}

	private JsonObject owned(Req r, JsonObject me) {
		JsonObject g = group(r, me);
		if (!str(g, "user_id").equals(str(me, "user_id"))) {
			throw new Fail(1, "只有群主可以操作");
		}
		return g;
	}

	private JsonObject editGroup(Req r, JsonObject me) {
		JsonObject g = owned(r, me);
		String nick = r.p("g_nick"), intro = r.params.get("intro");
		if (nick.length() > 16 || intro != null && intro.length() > 200) {
			throw new Fail(1, "群名称最多16个字，群介绍最多200个字");
		}
		if (!nick.isEmpty()) {
			g.addProperty("g_nick", nick);
		}
		if (intro != null) {
			g.addProperty("intro", intro.trim());
		}
		return ok(groupView(g));
	}

	private JsonObject addMembers(Req r, JsonObject me) {
		ent(r, me);
		JsonObject g = group(r, me);
		if (!members(g).contains(str(me, "user_id"))) {
			throw new Fail(1, "您不在该群中");
		}
		JsonArray info;
		try {
			info = com.google.gson.JsonParser.parseString(r.p("user_info")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Fail(1, "成员信息有误");
		}
		for (JsonElement e : info) {
			String id = str(e.getAsJsonObject(), "user_id");
			if (find(staff, "user_id", id) == null && find(customers, "user_id", id) == null) {
				throw new Fail(1, "用户不存在");
			}
			if (!members(g).contains(id)) {
				g.getAsJsonArray("members").add(Long.parseLong(id));
			}
		}
		return ok(groupView(g));
	}

	/** Leaving (user_ids = the caller) or, for the owner, removing members; the owner dismisses instead of leaving. */
	private JsonObject removeMembers(Req r, JsonObject me) {
		ent(r, me);
		JsonObject g = group(r, me);
		List<String> ids = java.util.Arrays.asList(r.p("user_ids").split(","));
		boolean leaving = ids.size() == 1 && ids.get(0).equals(str(me, "user_id"));
		if (leaving ? str(g, "user_id").equals(str(me, "user_id")) : !str(g, "user_id").equals(str(me, "user_id"))) {
			throw new Fail(1, leaving ? "群主不能退出，请解散该群" : "只有群主可以移除成员");
		}
		JsonArray left = new JsonArray();
		for (String id : members(g)) {
			if (!ids.contains(id)) {
				left.add(Long.parseLong(id));
			}
		}
		g.add("members", left);
		return ok(groupView(g));
	}

	private JsonObject dismissGroup(Req r, JsonObject me) {
		ent(r, me);
		self(r, "user_id", str(me, "user_id"));
		groups.remove(owned(r, me));
		return ok(new JsonObject());
	}

	// ---- helpers ----

	private JsonObject ent(Req r, JsonObject me) {
		if (!r.p("ent_id").isEmpty() && !r.p("ent_id").equals(str(me, "ent_id"))) {
			throw new Fail(1, "无权操作该商户");
		}
		return find(merchants, "ent_id", str(me, "ent_id"));
	}

	/** A parameter naming the caller must name the logged-in staff member. */
	private static void self(Req r, String key, String expected) {
		if (!r.p(key).isEmpty() && !r.p(key).equals(expected)) {
			throw new Fail(1, "用户信息不匹配");
		}
	}

	private String name(String userId) {
		JsonObject c = find(customers, "user_id", userId);
		return c != null ? str(c, "nick_name") : str(find(staff, "user_id", userId), "name");
	}

	private static JsonObject page(List<JsonObject> all, Req r, int defaultSize, Function<JsonObject, JsonObject> view) {
		int size = (int) Math.min(200, Math.max(1, num(r.p("pagesize"), defaultSize)));
		int page = (int) Math.min(100000, Math.max(1, num(r.p("page"), 1)));
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			items.add(view.apply(all.get(i)));
		}
		JsonObject out = ok(items);
		out.add("page_info", pageInfo(page, size, all.size()));
		return out;
	}

	private static JsonObject pageInfo(int page, int size, int total) {
		return obj("total_pages", String.valueOf((total + size - 1) / size), "total_items", String.valueOf(total),
				"page_size", String.valueOf(size), "cur_page", String.valueOf(page));
	}

	private static JsonArray array(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonObject ok(JsonElement biz) {
		return obj("status", obj("error_code", 0, "error_msg", ""), "bizobj", biz);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	private static List<JsonObject> load(JsonObject seed, String key) {
		List<JsonObject> out = new ArrayList<>();
		JsonElement e = seed.get(key);
		if (e != null && e.isJsonObject()) {
			JsonArray fields = e.getAsJsonObject().getAsJsonArray("fields");
			for (JsonElement row : e.getAsJsonObject().getAsJsonArray("rows")) {
				JsonObject o = new JsonObject();
				for (int i = 0; i < row.getAsJsonArray().size(); i++) {
					o.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
				}
				out.add(o);
			}
		} else if (e != null) {
			for (JsonElement x : e.getAsJsonArray()) {
				out.add(x.getAsJsonObject());
			}
		}
		long now = now(), today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		List<JsonObject> dated = new ArrayList<>();
		for (JsonObject o : out) {
			if (o.has("ago")) {
				dated.add(o);
			}
		}
		// "ago" is minutes before start; entries under a day old stay within today, in their order and
		// a second apart (just after midnight the part of today that has passed is short)
		dated.sort(Comparator.comparingLong(o -> -o.get("ago").getAsLong()));
		long last = Long.MIN_VALUE, lastAgo = -1;
		for (JsonObject o : dated) {
			long ago = o.remove("ago").getAsLong(), t = now - ago * 60;
			if (ago < 1440) {
				t = ago == lastAgo ? last : Math.min(now, Math.max(last + 1, Math.max(t, today + (now - today) * (1440 - ago) / 1440)));
			}
			o.addProperty("t", t);
			last = t;
			lastAgo = ago;
		}
		return out;
	}

	private static List<JsonObject> ofEnt(List<JsonObject> list, JsonObject owner) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list) {
			if (str(o, "ent_id").equals(str(owner, "ent_id"))) {
				out.add(o);
			}
		}
		return out;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (!value.isEmpty() && str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static long nextId(List<JsonObject> list, String key) {
		long max = 0;
		for (JsonObject o : list) {
			max = Math.max(max, lng(o, key));
		}
		return max + 1;
	}

	private static Comparator<JsonObject> newestFirst() {
		return (a, b) -> Long.compare(lng(b, "t"), lng(a, "t"));
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static long lng(JsonObject o, String key) {
		return num(str(o, key), 0);
	}

	private static long num(String s, long def) {
		String digits = s.replaceAll("[^0-9].*$", "");
		return digits.isEmpty() || digits.length() > 18 ? def : Long.parseLong(digits);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static String time(JsonObject o, String key) {
		return o.has(key) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lng(o, key) * 1000)) : "";
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The global user id: 36 characters, the length the pay code's token has. */
	private static String gid(String userId) {
		return String.format("00000000-0000-0000-0000-%012d", num(userId, 0));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
