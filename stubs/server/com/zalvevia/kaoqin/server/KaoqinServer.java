package com.zalvevia.kaoqin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stands in for the app's backend (API.HTTP_BASE_URL) and for the Qiniu image storage: an HTTP
 * server on 127.0.0.1 with a free port, started once per JVM (per Robolectric sandbox), keeping
 * its data in memory (one Store per tenant, from seed.json, and one per company registered).
 *
 * Requests are form POSTs with one field "params" holding the request JSON, DES-encrypted (Des)
 * unless the path is one the app sends plain; the reply is {"content": encrypted reply JSON}, or
 * the reply JSON itself for the plain paths; a multipart POST gives its files and other fields to
 * the Call. POST upload takes a multipart file with its key, and GET files/KEY serves it back. A
 * page path (PAGES) answers the HTML page, its params plain in the query (the "params" JSON or
 * plain fields); GET QrWifiApi.IMAGE the company QR code (a PNG).
 */
public class KaoqinServer {
	/** The paths the app sends without encryption (HRBaseActivity.withoutEncode). */
	private static final Set<String> PLAIN = new HashSet<>(Arrays.asList("code/work/add2.json",
			"common/work_point_data/true.json", "im/rc/user/getToken.json", "workpoint/data/approval.json",
			"user/register.json"));

	private static final Map<String, Endpoint> ROUTES = new HashMap<>();
	/** The HTML pages the app's web screens load, by path. */
	private static final Map<String, Page> PAGES = new HashMap<>();

	static {
		ShellApi.addTo(ROUTES);
		RegisterApi.addTo(ROUTES);
		ContactsApi.addTo(ROUTES);
		ExpenseApi.addTo(ROUTES, PAGES);
		MoreApi.addTo(ROUTES);
		WeiBoApi.addTo(ROUTES);
		CheckApi.addTo(ROUTES, PAGES);
		LeaveApi.addTo(ROUTES, PAGES);
		RuleApi.addTo(ROUTES);
		AttendanceApi.addTo(ROUTES, PAGES);
		QrWifiApi.addTo(ROUTES);
		FaceApi.addTo(ROUTES);
		AdminApi.addTo(ROUTES);
		GatherApi.addTo(ROUTES);
	}

	private static final Object LOCK = new Object();
	private static HttpServer server;
	private static String baseUrl;
	/** The seed's first tenant, the one the accessors below read. */
	private static Store data;
	/** Every tenant: the seed's, the trial tenant, then those registered since. */
	private static List<Store> tenants;

	/** Starts the server the first time; answers its base URL, "http://127.0.0.1:PORT/". */
	public static synchronized String start() {
		if (server == null) {
			try {
				reset();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				server.createContext("/", KaoqinServer::handle);
				server.start();
				baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return baseUrl;
	}

	/**
	 * Starts the server and points the app at it: system properties kaoqin.api (the base URL, read
	 * by API) and kaoqin.upload (the upload URL, read by the Qiniu stand-in). Call it before the
	 * app's API class is first used.
	 */
	public static String useIn() {
		String base = start();
		System.setProperty("kaoqin.api", base);
		System.setProperty("kaoqin.upload", base + "upload");
		return base;
	}

	public static String baseUrl() {
		return baseUrl;
	}

	/** Reloads the seed: everything stored since (logins, device bindings, logs, files...) is dropped. */
	public static void reset() {
		synchronized (LOCK) {
			try {
				tenants = Store.loadAll();
				data = tenants.get(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String tenantName() {
		synchronized (LOCK) {
			return data.tenant.optString("tenant_name");
		}
	}

	/** The live list of tenants, for the endpoints (they run holding the lock). */
	static List<Store> tenants() {
		return tenants;
	}

	/** Copies of the users of the tenant with this name or short name, as stored; empty when there is none. */
	public static List<JSONObject> users(String tenant) {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			try {
				for (Store store : tenants) {
					if (store.isNamed(tenant)) {
						for (JSONObject user : store.users) {
							list.add(copy(user));
						}
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return list;
		}
	}

	/** Copies of the tenant's users as stored (seed keys, plus device_id once bound). */
	public static List<JSONObject> users() {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject user : data.users) {
				list.add(copy(user));
			}
			return list;
		}
	}

	/** A copy of the user with this mobile, or null. */
	public static JSONObject userByMobile(String mobile) {
		synchronized (LOCK) {
			try {
				return copy(data.userByMobile(mobile));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The operation-log entries posted while this user was the caller, oldest first. */
	public static List<JSONObject> logsOf(String mobile) {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject entry : data.logs) {
				if (mobile.equals(entry.optString("mobile"))) {
					list.add(copy(entry));
				}
			}
			return list;
		}
	}

	/** {device_token, device_type} last reported for this user, or null. */
	public static JSONObject deviceOf(String mobile) {
		synchronized (LOCK) {
			try {
				return copy(data.devices.get(data.userByMobile(mobile).getInt("id")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The feedback texts this user sent, oldest first. */
	public static List<String> feedbackOf(String mobile) {
		synchronized (LOCK) {
			List<String> list = new ArrayList<>();
			for (JSONObject idea : data.ideas) {
				if (mobile.equals(idea.optString("mobile"))) {
					list.add(idea.optString("ideas"));
				}
			}
			return list;
		}
	}

	/** Copies of the staff feed's posts as stored, oldest first. */
	public static List<JSONObject> posts() {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject post : data.posts) {
				list.add(copy(post));
			}
			return list;
		}
	}

	/** Copies of the leave requests as stored (LeaveApi), oldest first. */
	public static List<JSONObject> leaves() {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject leave : data.leaves) {
				list.add(copy(leave));
			}
			return list;
		}
	}

	/** The push setting (0/1) stored for this user under the name. */
	public static int pushSettingOf(String mobile, String name) {
		synchronized (LOCK) {
			try {
				return data.pushSetting(data.userByMobile(mobile), name);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Marks the notice as read by the user with this mobile. */
	public static void readNotice(String noticeId, String mobile) {
		synchronized (LOCK) {
			try {
				for (JSONObject notice : data.notices) {
					if (notice.getString("id").equals(noticeId)) {
						notice.getJSONArray("read_by").put(data.userByMobile(mobile).getInt("id"));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Removes the user with this mobile from the tenant, as if the account were deleted. */
	public static void removeUser(String mobile) {
		synchronized (LOCK) {
			try {
				data.users.remove(data.userByMobile(mobile));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The tenant's attendance rules, in the form of the rule detail (api/work/rule/preUpd.json). */
	public static List<JSONObject> rules() {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			try {
				for (JSONObject rule : data.rules) {
					list.add(RuleApi.detail(data, rule));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return list;
		}
	}

	/** The bytes uploaded under this key, or null. */
	public static byte[] file(String key) {
		synchronized (LOCK) {
			return Store.files.get(key);
		}
	}

	/** Copies of the check-ins of the user with this mobile, oldest first (Store.checks). */
	public static List<JSONObject> checksOf(String mobile) {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject check : data.checks) {
				if (check.optInt("user_id") == userByMobile(mobile).optInt("id")) {
					list.add(copy(check));
				}
			}
			return list;
		}
	}

	/** A copy of the face record of the user with this mobile (FaceApi), or null. */
	public static JSONObject faceOf(String mobile) {
		synchronized (LOCK) {
			try {
				return copy(FaceApi.faceOf(data, data.userByMobile(mobile)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Copies of the location-gathering tasks as stored (GatherApi). */
	public static List<JSONObject> gathers() {
		synchronized (LOCK) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject task : data.gathers) {
				list.add(copy(task));
			}
			return list;
		}
	}

	/** Stores a check-in of the user with this mobile now, as the app's check-in does (CheckApi.record). */
	public static JSONObject addCheck(String mobile, JSONObject params) {
		synchronized (LOCK) {
			try {
				return copy(CheckApi.record(data, data.userByMobile(mobile), params));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** As addCheck, but made at this time ("yyyy-MM-dd HH:mm:ss"). */
	public static JSONObject addCheck(String mobile, String time, JSONObject params) {
		synchronized (LOCK) {
			try {
				return copy(CheckApi.record(data, data.userByMobile(mobile), params).put("work_datetime", time));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a leave of the user with this mobile: the row's keys (LeaveApi's) plus id, user_id and user_name. */
	public static void addLeave(String mobile, JSONObject leave) {
		synchronized (LOCK) {
			try {
				JSONObject user = data.userByMobile(mobile);
				data.leaves.add(new JSONObject(leave.toString()).put("id", data.leaves.size() + 1)
						.put("user_id", user.getInt("id")).put("user_name", user.getString("user_name")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static JSONObject copy(JSONObject json) {
		try {
			return json == null ? null : new JSONObject(json.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			if (path.equals("upload")) {
				upload(exchange);
			} else if (path.startsWith("files/")) {
				serveFile(exchange, path.substring("files/".length()));
			} else if (path.equals(QrWifiApi.IMAGE)) {
				byte[] png;
				synchronized (LOCK) {
					png = QrWifiApi.image(tenantOf(exchange, null));
				}
				send(exchange, 200, "image/png", png);
			} else if (ROUTES.containsKey(path)) {
				api(exchange, path);
			} else if (PAGES.containsKey(path)) {
				page(exchange, path);
			} else {
				sendError(exchange, 404, "未知接口: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendError(exchange, 500, String.valueOf(e));
		}
	}

	private static void api(HttpExchange exchange, String path) throws Exception {
		boolean plain = PLAIN.contains(path);
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(exchange, fields, files);
		} else {
			fields = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		}
		String params = fields.remove("params");
		Object json = null;
		if (params != null && !params.isEmpty()) {
			json = new JSONTokener(plain ? params : Des.decode(params)).nextValue();
		} else if (!fields.isEmpty()) {
			json = new JSONObject(fields); // plain form fields, as a RequestParams of the app's own sends them
		}
		JSONObject reply;
		synchronized (LOCK) {
			Call call = new Call(path, json, tenantOf(exchange, json), exchange);
			call.form.putAll(fields);
			call.files.putAll(files);
			reply = ROUTES.get(path).answer(call);
		}
		String body = plain ? reply.toString() : new JSONObject().put("content", Des.encode(reply.toString())).toString();
		send(exchange, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The tenant a request is for: the one its tenant_name names (a login), else the one of its
	 * session cookie, else the one of its tenant_id header, else the seed's first.
	 */
	private static Store tenantOf(HttpExchange exchange, Object json) throws Exception {
		String name = json instanceof JSONObject ? ((JSONObject) json).optString("tenant_name") : "";
		String session = Call.session(exchange);
		String tenantId = exchange.getRequestHeaders().getFirst("tenant_id");
		for (Store store : tenants) {
			if (store.isNamed(name)) {
				return store;
			}
		}
		for (Store store : tenants) {
			if (store.sessions.containsKey(session)) {
				return store;
			}
		}
		for (Store store : tenants) {
			if (String.valueOf(store.tenant.getInt("id")).equals(tenantId)) {
				return store;
			}
		}
		return data;
	}

	/** An HTML page (GET): the query's "params" value, read leniently ({id:5} as the app writes it), or its plain fields. */
	private static void page(HttpExchange exchange, String path) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> fields = form(query == null ? "" : query);
		String params = fields.remove("params");
		Object json = params != null && !params.isEmpty() ? new JSONTokener(params).nextValue()
				: fields.isEmpty() ? null : new JSONObject(fields);
		String html;
		synchronized (LOCK) {
			html = PAGES.get(path).html(new Call(path, json, tenantOf(exchange, json), exchange));
		}
		send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A multipart/form-data body: parts with a file name go into files, the others into fields (UTF-8 text). */
	private static void multipart(HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so the file's bytes survive the split unchanged
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("name=\"");
			if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
				continue;
			}
			String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headerEnd).contains("filename=\"")) {
				files.put(name, bytes);
			} else {
				fields.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data with fields file, key and token (the Qiniu form); answers {key, hash}. */
	private static void upload(HttpExchange exchange) throws Exception {
		Map<String, String> fields = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		multipart(exchange, fields, files);
		// The token field is never read here, unlike Qiniu, which rejects an upload whose upload
		// token is missing or invalid.
		byte[] bytes = files.get("file");
		String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
		String key = fields.containsKey("key") ? fields.get("key") : hash;
		synchronized (LOCK) {
			Store.files.put(key, bytes);
		}
		byte[] reply = new JSONObject().put("key", key).put("hash", hash).toString().getBytes(StandardCharsets.UTF_8);
		send(exchange, 200, "application/json;charset=UTF-8", reply);
	}

	private static void serveFile(HttpExchange exchange, String key) throws IOException {
		byte[] bytes;
		synchronized (LOCK) {
			bytes = Store.files.get(URLDecoder.decode(key, "UTF-8"));
		}
		if (bytes == null) {
			sendError(exchange, 404, "文件不存在: " + key);
			return;
		}
		String name = key.toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".html") ? "text/html;charset=UTF-8" : "image/jpeg";
		send(exchange, 200, type, bytes);
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], "UTF-8"),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A JSON body, so that the app's JSON handlers report the failure (an error dialog) instead of dropping it. */
	private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		String body = "{\"status_code\":\"" + status + "\",\"message\":" + JSONObject.quote(message) + "}";
		send(exchange, status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
