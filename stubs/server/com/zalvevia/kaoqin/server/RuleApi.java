package com.zalvevia.kaoqin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's attendance rules: list, detail, add, update and delete (the changes
 * for admins only), the holidays and the department tree the rule screens choose from. A stored
 * rule holds organ_id (comma-joined department ids, "" for 全部成员), organ_name, holiday_id,
 * holiday_name, work_day_name, work_class, work_day and work_point_id, the id of its place in the
 * Store's work points. A department has at most one rule. ruleFor gives the rule a user checks in
 * under.
 */
public class RuleApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/work/rule/list.json", RuleApi::list);
		routes.put("api/work/rule/preUpd.json", RuleApi::detail);
		routes.put("api/work/rule/add.json", call -> save(call, null));
		routes.put("api/work/rule/update.json", RuleApi::update);
		routes.put("api/work/rule/del.json", RuleApi::delete);
		routes.put("api/work/holiday.json", RuleApi::holidays);
		routes.put("api/organ/childOrgan.json", RuleApi::childOrgans);
	}

	/**
	 * The rule of the user's department, else the rule for 全部成员, else null; in the detail's
	 * form (work_class, work_day, work_point with its id, holiday_id...). For the check-in endpoints.
	 */
	public static JSONObject ruleFor(Store data, JSONObject user) throws Exception {
		JSONObject all = null;
		for (JSONObject rule : data.rules) {
			if (organIds(rule).contains(user.getInt("organ_id"))) {
				return detail(data, rule);
			}
			all = organIds(rule).isEmpty() ? rule : all;
		}
		return all == null ? null : detail(data, all);
	}

	static JSONObject list(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray list = new JSONArray();
		for (JSONObject rule : call.data.rules) {
			JSONObject detail = detail(call.data, rule);
			JSONObject times = detail.getJSONObject("work_class");
			JSONObject point = detail.getJSONObject("work_point");
			list.put(new JSONObject().put("id", rule.getInt("id")).put("organ_name", rule.getString("organ_name"))
					.put("work_day_name", rule.getString("work_day_name")).put("come_time", times.getString("come_time"))
					.put("go_time", times.getString("go_time")).put("point_name", point.getString("point_name"))
					.put("address", point.getString("address")).put("router_mac_address", point.optString("router_mac_address")));
		}
		return Call.ok("成功", list);
	}

	/** {id} */
	static JSONObject detail(Call call) throws Exception {
		JSONObject rule = find(call);
		return rule == null ? Call.fail("01", "考勤规则不存在") : Call.ok("成功", detail(call.data, rule));
	}

	/** The form's body and its id. */
	static JSONObject update(Call call) throws Exception {
		JSONObject rule = find(call);
		return rule == null ? Call.fail("01", "考勤规则不存在") : save(call, rule);
	}

	/**
	 * The form's body: {organ_id, organ_name, holiday_id, holiday_name, work_day_name, work_class,
	 * work_day, work_point: {point_x, point_y, point_name, address, distance, router_mac_address}};
	 * rule is the stored rule to change, null for a new one.
	 */
	private static JSONObject save(Call call, JSONObject rule) throws Exception {
		JSONObject refused = refused(call);
		if (refused != null) {
			return refused;
		}
		JSONObject params = call.json();
		for (JSONObject other : call.data.rules) {
			for (Integer organ : organIds(params)) {
				if (other != rule && organIds(other).contains(organ)) {
					return Call.fail("04", call.data.organ(organ).getString("organ_name") + "已设置考勤规则");
				}
			}
		}
		JSONObject point = params.getJSONObject("work_point");
		point.put("point_x", point.getString("point_x")).put("point_y", point.getString("point_y"))
				.put("distance", point.getInt("distance")).put("point_type", "APP");
		if (rule == null) {
			rule = new JSONObject().put("id", nextId(call.data.rules));
			point.put("id", nextId(call.data.workPoints));
			call.data.rules.add(rule);
		} else {
			point.put("id", rule.getInt("work_point_id"));
			call.data.workPoints.remove(pointOf(call.data, rule));
		}
		call.data.workPoints.add(point);
		for (String key : new String[] {"organ_id", "organ_name", "holiday_id", "holiday_name", "work_day_name"}) {
			rule.put(key, params.optString(key));
		}
		rule.put("work_class", params.getJSONObject("work_class")).put("work_day", params.getJSONObject("work_day"))
				.put("work_point_id", point.getInt("id"));
		return Call.ok("保存成功");
	}

	/** {id}: the rule and its place go. */
	static JSONObject delete(Call call) throws Exception {
		JSONObject rule = find(call);
		JSONObject refused = refused(call);
		if (refused != null || rule == null) {
			return refused != null ? refused : Call.fail("01", "考勤规则不存在");
		}
		call.data.workPoints.remove(pointOf(call.data, rule));
		call.data.rules.remove(rule);
		return Call.ok("删除成功");
	}

	static JSONObject holidays(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject holiday : call.data.holidays) {
			list.put(new JSONObject(holiday.toString()).put("tenant_id", call.data.tenant.getInt("id")));
		}
		return Call.ok("成功", list);
	}

	/** {organ_id}, or nothing for the top level: each department with child_num and the rule_id set for it. */
	static JSONObject childOrgans(Call call) throws Exception {
		int parent = call.json().optInt("organ_id", 0);
		JSONArray list = new JSONArray();
		for (JSONObject organ : call.data.organs) {
			if (organ.getInt("parent_id") != parent) {
				continue;
			}
			int children = 0;
			for (JSONObject child : call.data.organs) {
				children += child.getInt("parent_id") == organ.getInt("id") ? 1 : 0;
			}
			JSONObject row = new JSONObject(organ.toString()).put("child_num", children);
			for (JSONObject rule : call.data.rules) {
				if (organIds(rule).contains(organ.getInt("id"))) {
					row.put("rule_id", rule.getInt("id"));
				}
			}
			list.put(row);
		}
		return Call.ok("成功", list);
	}

	/** Null when the caller may change rules: an admin. */
	private static JSONObject refused(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		return call.user.getInt("isAdmin") == 1 ? null : Call.fail("03", "只有管理员可以设置考勤规则");
	}

	/** The stored rule the request's id names, or null. */
	private static JSONObject find(Call call) throws Exception {
		for (JSONObject rule : call.data.rules) {
			if (rule.getInt("id") == call.json().optInt("id", -1)) {
				return rule;
			}
		}
		return null;
	}

	static JSONObject detail(Store data, JSONObject rule) throws Exception {
		JSONObject detail = new JSONObject(rule.toString());
		detail.remove("work_point_id");
		return detail.put("work_point", new JSONObject(pointOf(data, rule).toString()));
	}

	private static JSONObject pointOf(Store data, JSONObject rule) throws Exception {
		for (JSONObject point : data.workPoints) {
			if (point.getInt("id") == rule.getInt("work_point_id")) {
				return point;
			}
		}
		return null;
	}

	private static List<Integer> organIds(JSONObject rule) {
		List<Integer> ids = new ArrayList<>();
		for (String id : rule.optString("organ_id").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Integer.valueOf(id.trim()));
			}
		}
		return ids;
	}

	private static int nextId(List<JSONObject> rows) throws Exception {
		int id = 0;
		for (JSONObject row : rows) {
			id = Math.max(id, row.getInt("id"));
		}
		return id + 1;
	}
}
