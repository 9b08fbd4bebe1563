package com.zalvevia.kaoqin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's admin tools: the review of the staff's face photos (Store.faces,
 * FaceApi) and the unbinding of a user's device (the binding ShellApi.login makes). Only an admin
 * (isAdmin 1) may use them.
 */
public class AdminApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/biology/face/auth/list.json", AdminApi::faces);
		routes.put("api/biology/face/auth/submit.json", AdminApi::decide);
		routes.put("api/users/simple/list.json", AdminApi::users);
		routes.put("api/users/unbind.json", AdminApi::unbind);
	}

	/** The refusal for a caller who is not an admin, or null when the caller is one. */
	private static JSONObject notAdmin(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		return call.user.getInt("isAdmin") == 1 ? null : Call.fail("03", "没有管理员权限");
	}

	/**
	 * {auth_status} ("0"/"1"/"2", absent for all): the users as the app's FaceUser, with their
	 * photo's URL and status, both empty for a user without a face record.
	 */
	static JSONObject faces(Call call) throws Exception {
		JSONObject refused = notAdmin(call);
		if (refused != null) {
			return refused;
		}
		String status = call.json().optString("auth_status", null);
		JSONArray data = new JSONArray();
		for (JSONObject user : call.data.users) {
			JSONObject face = FaceApi.faceOf(call.data, user);
			String faceStatus = face == null ? "" : face.getString("face_auth_status");
			if (status == null || status.equals(faceStatus)) {
				String image = face == null ? "" : face.getString("image");
				data.put(new JSONObject().put("id", String.valueOf(user.getInt("id"))).put("user_name", user.getString("user_name"))
						.put("face_auth_image", image.isEmpty() ? "" : KaoqinServer.baseUrl() + "files/" + image)
						.put("face_auth_status", faceStatus));
			}
		}
		return Call.ok("成功", data);
	}

	/** {auth_status 1 grant / 2 deny, user_id}: decides a face waiting for review. */
	static JSONObject decide(Call call) throws Exception {
		JSONObject refused = notAdmin(call);
		if (refused != null) {
			return refused;
		}
		JSONObject user = call.data.userById(call.json().optInt("user_id"));
		JSONObject face = user == null ? null : FaceApi.faceOf(call.data, user);
		if (face == null || !FaceApi.WAITING.equals(face.getString("face_auth_status"))) {
			return Call.fail("01", "该员工没有待审核的人脸");
		}
		int status = call.json().optInt("auth_status");
		if (status != 1 && status != 2) {
			return Call.fail("01", "审核结果无效");
		}
		face.put("face_auth_status", status == 1 ? FaceApi.APPROVED : FaceApi.REFUSED);
		return Call.ok("操作成功");
	}

	/** No body: the users as the app's WorkContacts (user_id, user_name, mobile). */
	static JSONObject users(Call call) throws Exception {
		JSONObject refused = notAdmin(call);
		if (refused != null) {
			return refused;
		}
		JSONArray data = new JSONArray();
		for (JSONObject user : call.data.users) {
			data.put(new JSONObject().put("user_id", user.getInt("id")).put("user_name", user.getString("user_name"))
					.put("mobile", user.getString("mobile")));
		}
		return Call.ok("成功", data);
	}

	/**
	 * {user_id, bind_type "wx" / "device" / "wx,device"}: "device" clears the device the user's
	 * first login bound, so the next login binds the device it comes from. No WeChat binding is
	 * kept here, so "wx" has nothing to clear.
	 */
	static JSONObject unbind(Call call) throws Exception {
		JSONObject refused = notAdmin(call);
		if (refused != null) {
			return refused;
		}
		JSONObject user = call.data.userById(call.json().optInt("user_id"));
		if (user == null) {
			return Call.fail("01", "员工不存在");
		}
		if (call.json().optString("bind_type").contains("device")) {
			user.remove("device_id");
		}
		return Call.ok("解绑成功");
	}
}
