package com.zalvevia.kaoqin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stands in for the backend's face registration: the user's face record, the upload token for
 * its photo, and the photo's registration, which then waits for review. The records are
 * Store.faces (one per user). A check-in of work_type FACE (CheckApi) needs an approved one.
 */
public class FaceApi {
	public static final String WAITING = "0";
	public static final String APPROVED = "1";
	public static final String REFUSED = "2";

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/biology/face/info.json", FaceApi::info);
		routes.put("api/img/qn/getToken/face.json", FaceApi::uploadToken);
		routes.put("api/biology/face/upload/img.json", FaceApi::upload);
	}

	/** The user's id at the face service. */
	static String authId(Store data, JSONObject user) throws Exception {
		return String.format("kq%04d%04d", data.tenant.getInt("id"), user.getInt("id"));
	}

	/** The user's face record, or null. */
	static JSONObject faceOf(Store data, JSONObject user) throws Exception {
		for (JSONObject face : data.faces) {
			if (face.getInt("user_id") == user.getInt("id")) {
				return face;
			}
		}
		return null;
	}

	static boolean approved(Store data, JSONObject user) throws Exception {
		JSONObject face = faceOf(data, user);
		return face != null && APPROVED.equals(face.getString("face_auth_status"));
	}

	/** No body: {face_auth_id, face_auth_status}, the status absent before a registration. */
	static JSONObject info(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject face = faceOf(call.data, call.user);
		return Call.ok("成功", new JSONObject().put("face_auth_id", authId(call.data, call.user))
				.put("face_auth_status", face == null ? null : face.getString("face_auth_status")));
	}

	/** No body: the upload token and the key the photo goes under (the app adds ".JPEG"). */
	static JSONObject uploadToken(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		return Call.ok("成功", new JSONObject().put("token", "upload-token-" + UUID.randomUUID())
				.put("faceImageURL", "face/" + call.data.tenant.getInt("id") + "/" + call.user.getInt("id") + "/" + System.currentTimeMillis()));
	}

	/** {image_url: the uploaded photo's key, face_gid}: the user's face, now waiting for review. */
	static JSONObject upload(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String key = call.json().optString("image_url");
		if (!Store.files.containsKey(key)) {
			return Call.fail("01", "图片不存在");
		}
		JSONObject face = faceOf(call.data, call.user);
		if (face == null) {
			face = new JSONObject().put("user_id", call.user.getInt("id")).put("face_auth_id", authId(call.data, call.user));
			call.data.faces.add(face);
		}
		face.put("face_gid", call.json().optString("face_gid")).put("image", key).put("face_auth_status", WAITING)
				.put("upload_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return Call.ok("上传成功,等待审核");
	}
}
