package com.zalvevia.kaoqin.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's location check-in: the work points, a check-in and its photos, a
 * day's records (paged), a record's photos and the record's detail page. The records are kept in
 * Store.checks; record() is how any kind of check-in is stored.
 */
public class CheckApi {
	public static final String IN_RANGE = "正常";
	public static final String OUT_OF_RANGE = "待审批";

	static void addTo(Map<String, Endpoint> routes, Map<String, Page> pages) {
		routes.put("api/workpoint.json", CheckApi::workPoints);
		routes.put("api/workpoint/data/add.json", CheckApi::add);
		routes.put("api/workpoint/image/add.json", CheckApi::addImage);
		routes.put("api/workpoint/data.json", CheckApi::records);
		routes.put("api/workpoint/data/image.json", CheckApi::images);
		pages.put("api/app/workdata/detail.html", CheckApi::detail);
	}

	/** {user_id, point_type}: the caller's points (pointsOf) of that type (all of them without one) as WorkPoint. */
	static JSONObject workPoints(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String type = call.json().optString("point_type");
		JSONArray data = new JSONArray();
		for (JSONObject point : pointsOf(call.data, call.user)) {
			if (type.isEmpty() || type.equals(point.optString("point_type"))) {
				data.put(point);
			}
		}
		return Call.ok("成功", data);
	}

	/** {work_x, work_y, work_address, work_type, memo, share, ...}: answers {data_id, work_datetime}; work_type FACE needs an approved face (FaceApi). */
	static JSONObject add(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		if ("FACE".equals(call.json().optString("work_type")) && !FaceApi.approved(call.data, call.user)) {
			return Call.fail("01", "您的面容尚未通过审核,无法人脸打卡");
		}
		JSONObject check = record(call.data, call.user, call.json());
		return Call.ok(message(check), new JSONObject().put("data_id", check.getInt("id"))
				.put("work_datetime", check.getString("work_datetime")));
	}

	/** The point of the user's rule (RuleApi.ruleFor); all the tenant's points when no rule applies. */
	static List<JSONObject> pointsOf(Store data, JSONObject user) throws Exception {
		JSONObject rule = RuleApi.ruleFor(data, user);
		return rule == null ? data.workPoints : List.of(rule.getJSONObject("work_point"));
	}

	/**
	 * Stores a check-in of the user now at work_y (latitude), work_x (longitude). The point is the
	 * first of the user's points (pointsOf) whose radius (distance, metres) holds the place, with the app's
	 * haversine (DistanceUtil): status IN_RANGE; none in range gives the nearest point and
	 * OUT_OF_RANGE (waiting for approval); a tenant without points takes any place (IN_RANGE,
	 * distance 0). The other params (work_type, work_address, memo, share, ...) are kept as sent.
	 */
	public static JSONObject record(Store data, JSONObject user, JSONObject params) throws Exception {
		JSONObject check = new JSONObject(params.toString());
		LatLng place = new LatLng(params.getDouble("work_y"), params.getDouble("work_x"));
		JSONObject nearest = null;
		double nearestDistance = 0;
		for (JSONObject point : pointsOf(data, user)) {
			double distance = DistanceUtil.getDistance(place, new LatLng(point.getDouble("point_y"), point.getDouble("point_x")));
			if (nearest == null || distance < nearestDistance) {
				nearest = point;
				nearestDistance = distance;
			}
			if (distance < point.getInt("distance")) {
				nearest = point;
				nearestDistance = distance;
				break;
			}
		}
		boolean inRange = nearest == null || nearestDistance < nearest.getInt("distance");
		check.put("id", data.checks.size() + 1);
		check.put("user_id", user.getInt("id"));
		check.put("user_name", user.getString("user_name"));
		check.put("work_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		check.put("point_id", nearest == null ? null : nearest.get("id"));
		check.put("distance", Math.round(nearestDistance));
		check.put("status", inRange ? IN_RANGE : OUT_OF_RANGE);
		check.put("images", new JSONArray());
		data.checks.add(check);
		return check;
	}

	/** What the app shows as the result of the check-in. */
	static String message(JSONObject check) throws Exception {
		return IN_RANGE.equals(check.getString("status")) ? "打卡成功" : "打卡成功,不在考勤范围内,待审批";
	}

	/** The caller's record with this id, or null. */
	private static JSONObject ownCheck(Call call, int id) throws Exception {
		for (JSONObject check : call.data.checks) {
			if (check.getInt("id") == id && check.getInt("user_id") == call.user.getInt("id")) {
				return check;
			}
		}
		return null;
	}

	/** Multipart: params {data_id} and the photo in data_id_image; the photo is served at files/checkin/ID/N.JPEG. */
	static JSONObject addImage(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject check = ownCheck(call, call.json().optInt("data_id"));
		byte[] photo = call.files.get("data_id_image");
		if (check == null || photo == null) {
			return Call.fail("01", "图片上传失败");
		}
		JSONArray images = check.getJSONArray("images");
		String name = (images.length() + 1) + ".JPEG";
		String path = "checkin/" + check.getInt("id");
		Store.files.put(path + "/" + name, photo);
		images.put(new JSONObject().put("id", images.length() + 1).put("image_name", name).put("image_format", "JPEG")
				.put("image_size", String.valueOf(photo.length)).put("image_path", "files/" + path));
		return Call.ok(message(check));
	}

	/**
	 * params {work_datetime: yyyy-MM-dd}, form fields page and limit (all records without a
	 * limit): the caller's records of that day, oldest first, as WorkPointData, with currPage and
	 * totalPage.
	 */
	static JSONObject records(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String day = call.json().optString("work_datetime");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject check : call.data.checks) {
			if (check.getInt("user_id") == call.user.getInt("id") && check.getString("work_datetime").startsWith(day)) {
				found.add(check);
			}
		}
		int limit = Integer.parseInt(call.form.getOrDefault("limit", String.valueOf(Math.max(found.size(), 1))));
		int totalPage = Math.max(1, (found.size() + limit - 1) / limit);
		int page = Math.min(Integer.parseInt(call.form.getOrDefault("page", "1")), totalPage);
		JSONArray data = new JSONArray();
		for (JSONObject check : found.subList((page - 1) * limit, Math.min(page * limit, found.size()))) {
			data.put(row(check));
		}
		return Call.ok("成功", data).put("currPage", page).put("totalPage", totalPage);
	}

	/** A stored check-in as the app's WorkPointData. */
	static JSONObject row(JSONObject check) throws Exception {
		return new JSONObject().put("id", check.getInt("id")).put("user_name", check.getString("user_name"))
				.put("work_datetime", check.getString("work_datetime"))
				.put("image_num", check.getJSONArray("images").length())
				.put("work_address", check.optString("work_address")).put("work_x", check.getString("work_x"))
				.put("work_y", check.getString("work_y")).put("memo", check.optString("memo"))
				.put("status", check.getString("status")).put("approver", check.opt("approver"))
				.put("approval_time", check.opt("approval_time"));
	}

	/** {data_id}: the record's photos as WorkImage. */
	static JSONObject images(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject check = ownCheck(call, call.json().optInt("data_id"));
		JSONArray images = check == null ? new JSONArray() : check.getJSONArray("images");
		return Call.ok(images.length() == 0 ? "该记录没有图片" : "成功", images);
	}

	/** params {id}: the record as a plain page, with its photos. */
	static String detail(Call call) throws Exception {
		int id = call.json().optInt("id");
		JSONObject check = id > 0 && id <= call.data.checks.size() ? call.data.checks.get(id - 1) : null;
		if (check == null) {
			return "<html><body><p>打卡记录不存在</p></body></html>";
		}
		JSONObject point = null;
		for (JSONObject p : call.data.workPoints) {
			if (p.get("id").equals(check.opt("point_id"))) {
				point = p;
			}
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>")
				.append("<p>姓名: ").append(check.getString("user_name")).append("</p>")
				.append("<p>打卡时间: ").append(check.getString("work_datetime")).append("</p>")
				.append("<p>打卡地址: ").append(check.optString("work_address")).append("</p>")
				.append("<p>考勤点: ").append(point == null ? "无" : point.getString("point_name"))
				.append(" (").append(check.getLong("distance")).append("米)</p>")
				.append("<p>状态: ").append(check.getString("status")).append("</p>")
				.append("<p>备注: ").append(check.optString("memo")).append("</p>");
		JSONArray images = check.getJSONArray("images");
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			html.append("<img src=\"/").append(image.getString("image_path")).append("/")
					.append(image.getString("image_name")).append("\" width=\"100%\">");
		}
		return html.append("</body></html>").toString();
	}
}
