package com.zalvevia.kaoqin.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the backend replacement (stubs/server). One request to an endpoint: its path, its decoded "params" (a JSONObject, a JSONArray or null
 * when the request had none), the Store, and the caller.
 */
public class Call {
	public static final String SESSION_COOKIE = "JSESSIONID";

	public final String path;
	public final Object params;
	public final Store data;
	/** The calling user, or null: the user of the session cookie made at login, else the one the mobile and tenant_id headers name. */
	public final JSONObject user;
	/** The request's other form fields (text) and its uploaded files (multipart parts with a file name). */
	public final Map<String, String> form = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	private final HttpExchange exchange;

	Call(String path, Object params, Store data, HttpExchange exchange) throws Exception {
		this.path = path;
		this.params = params;
		this.data = data;
		this.exchange = exchange;
		this.user = caller();
	}

	/** The params object; an empty one when the request sent none or sent an array. */
	public JSONObject json() {
		return params instanceof JSONObject ? (JSONObject) params : new JSONObject();
	}

	/** The params array; an empty one when the request sent none or sent an object. */
	public JSONArray array() {
		return params instanceof JSONArray ? (JSONArray) params : new JSONArray();
	}

	/**
	 * The session cookie wins over the headers: the app sets the headers on its shared client and
	 * never clears them, so right after a login they may still name the previous user.
	 */
	private JSONObject caller() throws Exception {
		String session = session(exchange);
		if (session != null && data.sessions.containsKey(session)) {
			return data.userById(data.sessions.get(session));
		}
		String mobile = exchange.getRequestHeaders().getFirst("mobile");
		String tenantId = exchange.getRequestHeaders().getFirst("tenant_id");
		if (mobile != null && String.valueOf(data.tenant.getInt("id")).equals(tenantId)) {
			return data.userByMobile(mobile);
		}
		return null;
	}

	/** The session cookie's value, or null. */
	static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	/** Logs the user in: later requests carrying the cookie are this user's. */
	public void startSession(JSONObject user) throws Exception {
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + data.startSession(user) + "; Path=/");
	}

	public static JSONObject ok(String message) throws Exception {
		return new JSONObject().put("status_code", "00").put("message", message);
	}

	public static JSONObject ok(String message, Object data) throws Exception {
		return ok(message).put("data", data);
	}

	public static JSONObject fail(String statusCode, String message) throws Exception {
		return new JSONObject().put("status_code", statusCode).put("message", message);
	}

	/** The reply to a request that needs a user but names none. */
	public static JSONObject noUser() throws Exception {
		return fail("99", "会话已过期,请重新登录");
	}

	/** The page asked for (page, limit) with currPage and totalPage, as the app's lists read them. */
	static JSONObject paged(List<JSONObject> rows, JSONObject params) throws Exception {
		int page = Math.max(1, params.optInt("page", 1));
		int limit = Math.max(1, params.optInt("limit", 20));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) {
			data.put(rows.get(i));
		}
		return ok("成功", data).put("currPage", page).put("totalPage", (rows.size() + limit - 1) / limit);
	}
}
