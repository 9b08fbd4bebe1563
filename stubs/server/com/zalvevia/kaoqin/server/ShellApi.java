package com.zalvevia.kaoqin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's shell endpoints: login, push settings, device report, to-do
 * counts, the operation log, contacts and the IM token.
 */
public class ShellApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/login.json", ShellApi::login);
		routes.put("api/pushSettings/list.json", ShellApi::pushSettings);
		routes.put("api/pushSettings/update.json", ShellApi::updatePushSetting);
		routes.put("api/report/device/info.json", ShellApi::reportDevice);
		routes.put("api/todo/num.json", ShellApi::todoNum);
		routes.put("api/doLog.json", ShellApi::doLog);
		routes.put("api/contacts.json", ShellApi::contacts);
		routes.put("im/rc/user/getToken.json", ShellApi::imToken);
	}

	/**
	 * {tenant_name, mobile, device_id}: the first login binds the device to the user; a login
	 * from another device is refused until an admin unbinds it.
	 */
	static JSONObject login(Call call) throws Exception {
		JSONObject params = call.json();
		JSONObject user = call.data.userByMobile(params.optString("mobile"));
		if (user == null || !call.data.isNamed(params.optString("tenant_name"))) {
			return Call.fail("01", "企业或手机号不存在");
		}
		String deviceId = params.optString("device_id");
		String bound = user.optString("device_id");
		if (bound.isEmpty()) {
			user.put("device_id", deviceId);
		} else if (!bound.equals(deviceId)) {
			return Call.fail("02", "该账号已绑定其他设备,请联系管理员解绑");
		}
		call.startSession(user);
		JSONObject reply = Call.ok("登录成功", call.data.sysUser(user));
		reply.put("user_param", new JSONObject()
				.put("must_take_picture", user.optString("must_take_picture", "0"))
				.put("work_type", user.optString("work_type", "0")));
		return reply;
	}

	static JSONObject pushSettings(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray data = new JSONArray();
		for (String name : Store.TODO_NAMES) {
			data.put(new JSONObject().put("setting_name", name).put("setting_value", call.data.pushSetting(call.user, name)));
		}
		return Call.ok("成功", data);
	}

	/** {setting_name, setting_value} */
	static JSONObject updatePushSetting(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject params = call.json();
		call.data.setPushSetting(call.user, params.getString("setting_name"), params.getInt("setting_value"));
		return Call.ok("保存成功");
	}

	/** {device_token, device_type} */
	static JSONObject reportDevice(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject params = call.json();
		call.data.devices.put(call.user.getInt("id"), new JSONObject()
				.put("device_token", params.optString("device_token"))
				.put("device_type", params.optString("device_type")));
		return Call.ok("成功");
	}

	/** {refresh_time}: one {name, num} for each of the nine to-do names. */
	static JSONObject todoNum(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String refreshTime = call.json().optString("refresh_time");
		JSONArray data = new JSONArray();
		for (String name : Store.TODO_NAMES) {
			data.put(new JSONObject().put("name", name).put("num", countTodo(call.data, call.user, name, refreshTime)));
		}
		return Call.ok("成功", data);
	}

	/**
	 * What the user has waiting under one to-do name; refreshTime is the app's last look at the
	 * staff feed (WeiBoRiBao).
	 */
	static int countTodo(Store data, JSONObject user, String name, String refreshTime) throws Exception {
		int num = 0;
		switch (name) {
			case "GongGaoTongZhi":
				for (JSONObject notice : data.notices) {
					if (!data.noticeRead(notice, user)) {
						num++;
					}
				}
				break;
			case "FeiYongBaoXiao":
			case "FeiYongShenPi":
				num = ExpenseApi.countTodo(data, user, name);
				break;
			case "WeiBoRiBao":
				num = WeiBoApi.newPosts(data, user, refreshTime);
				break;
			case "KaoQinHeDui":
				num = AttendanceApi.decided(data, user, refreshTime);
				break;
			case "KaoQinShenPi":
				num = AttendanceApi.countTodo(data, user);
				break;
			case "WoDeQingJia":
			case "QingJiaShenPi":
				num = LeaveApi.countTodo(data, user, name);
				break;
			case "WeiZhiCaiJi":
				num = GatherApi.countTodo(data, user);
				break;
			default:
				break;
		}
		return num;
	}

	/** A JSON array of {operate_module, content, operate_type, operate_time}; the reply is ignored. */
	static JSONObject doLog(Call call) throws Exception {
		JSONArray entries = call.array();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
			if (call.user != null) {
				entry.put("user_id", call.user.getInt("id"));
				entry.put("mobile", call.user.getString("mobile"));
			}
			call.data.logs.add(entry);
		}
		return Call.ok("成功");
	}

	/** The tenant's users as the app's WorkContacts. */
	static JSONObject contacts(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray data = new JSONArray();
		for (JSONObject user : call.data.users) {
			data.put(new JSONObject()
					.put("id", user.getInt("id"))
					.put("user_id", user.getInt("id"))
					.put("user_name", user.getString("user_name"))
					.put("mobile", user.getString("mobile"))
					.put("head_image", user.optString("head_image", "")));
		}
		return Call.ok("成功", data);
	}

	/**
	 * Plain {userId, name}: the token is "rc-token-" followed by the IM user id (tenant id + mobile);
	 * an id that names no user of the tenant gets an empty token, which the chat service refuses.
	 */
	static JSONObject imToken(Call call) throws Exception {
		String userId = call.json().getString("userId");
		String tenantId = String.valueOf(call.data.tenant.getInt("id"));
		boolean known = userId.startsWith(tenantId) && call.data.userByMobile(userId.substring(tenantId.length())) != null;
		return Call.ok("成功", new JSONObject().put("userId", userId).put("token", known ? "rc-token-" + userId : ""));
	}
}
