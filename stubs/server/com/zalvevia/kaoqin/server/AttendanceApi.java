package com.zalvevia.kaoqin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's attendance calendar (考勤核对) and attendance approval (考勤审批): a
 * month's day results, the check-ins waiting for a leader, the approval page and the leader's
 * decision. A check-in out of range (CheckApi.OUT_OF_RANGE) waits for the head of its user's
 * department, else of the nearest department above it with a head other than the user; the
 * decision makes it 同意 or 驳回.
 */
public class AttendanceApi {
	static final String AGREED = "同意", REJECTED = "驳回";
	/** work_day keys by Calendar.DAY_OF_WEEK - 1 (Sunday first) */
	private static final String[] WEEK = {"type_seven", "type_one", "type_two", "type_three", "type_four", "type_five", "type_six"};

	static void addTo(Map<String, Endpoint> routes, Map<String, Page> pages) {
		routes.put("api/workday.json", AttendanceApi::workDays);
		routes.put("api/workpoint/data/approval.json", AttendanceApi::waiting);
		pages.put("api/app/workdata/approval.html", AttendanceApi::approvalPage);
		routes.put("workpoint/data/approval.json", AttendanceApi::decide);
	}

	/**
	 * {user_id, work_yearmonth "yyyy-MM"}: the caller's result on each work day of the month up to
	 * today, as CalendarItem {duty_date, come_result, go_result}. A work day is one of the rule's
	 * weekdays outside its holidays. The first check-in that counts (正常 or 同意) is the sign-in,
	 * 正常 up to come_time + late_time minutes, else 迟到; the last one, when there are two or more,
	 * is the sign-out, 正常 from go_time - early_time minutes, else 早退; a missing one is 请假 when
	 * an approved leave covers that time, else 缺卡 ("" today).
	 */
	static JSONObject workDays(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject rule = RuleApi.ruleFor(call.data, call.user);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(new Date());
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM").parse(call.json().optString("work_yearmonth")));
		JSONArray data = new JSONArray();
		for (int month = day.get(Calendar.MONTH); rule != null && day.get(Calendar.MONTH) == month; day.add(Calendar.DATE, 1)) {
			String date = format.format(day.getTime());
			if (date.compareTo(today) <= 0 && rule.getJSONObject("work_day").optInt(WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]) == 1
					&& !isHoliday(call.data, rule, date)) {
				data.put(result(call, rule.getJSONObject("work_class"), date, date.equals(today)));
			}
		}
		return Call.ok("成功", data);
	}

	private static boolean isHoliday(Store data, JSONObject rule, String date) throws Exception {
		for (JSONObject holiday : data.holidays) {
			String[] range = holiday.getString("property").split(",");
			if (("," + rule.optString("holiday_id") + ",").contains("," + holiday.getInt("id") + ",")
					&& date.compareTo(range[0]) >= 0 && date.compareTo(range[range.length - 1]) <= 0) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject result(Call call, JSONObject times, String date, boolean today) throws Exception {
		String first = null, last = null;
		int count = 0;
		for (JSONObject check : call.data.checks) {
			String time = check.getString("work_datetime");
			String status = check.getString("status");
			if (check.getInt("user_id") == call.user.getInt("id") && time.startsWith(date)
					&& (status.equals(CheckApi.IN_RANGE) || status.equals(AGREED))) {
				first = first == null || time.compareTo(first) < 0 ? time : first;
				last = last == null || time.compareTo(last) > 0 ? time : last;
				count++;
			}
		}
		String come = times.getString("come_time"), go = times.getString("go_time");
		return new JSONObject().put("duty_date", date)
				.put("come_result", first == null ? missing(call, date, come, today)
						: minutes(first.substring(11)) <= minutes(come) + times.optInt("late_time") ? "正常" : "迟到")
				.put("go_result", count < 2 ? missing(call, date, go, today)
						: minutes(last.substring(11)) >= minutes(go) - times.optInt("early_time") ? "正常" : "早退");
	}

	private static String missing(Call call, String date, String time, boolean today) throws Exception {
		String at = date + " " + time;
		for (JSONObject leave : call.data.leaves) {
			if (leave.getInt("user_id") == call.user.getInt("id") && leave.getString("approval_status").equals(AGREED)
					&& leave.getString("begin_time").compareTo(at) <= 0 && leave.getString("end_time").compareTo(at) >= 0) {
				return "请假";
			}
		}
		return today ? "" : "缺卡";
	}

	private static int minutes(String time) {
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}

	/** {page, limit}: the check-ins waiting for the caller, oldest first, as WorkPointData. */
	static JSONObject waiting(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject check : call.data.checks) {
			if (waitsFor(call.data, check, call.user)) {
				rows.add(CheckApi.row(check));
			}
		}
		return Call.paged(rows, call.json());
	}

	/** params {id, duty_date}: the decision form; it submits {id, approval_result, approval_idea} through js-call://. */
	static String approvalPage(Call call) throws Exception {
		return ExpenseApi.page("打卡数据审批", "<input type=\"hidden\" name=\"id\" value=\"" + call.json().optInt("id") + "\">\n"
				+ "<p>考勤日期 " + call.json().optString("duty_date") + "</p>\n"
				+ "<p><label><input type=\"radio\" name=\"approval_result\" value=\"同意\" checked>同意</label>\n"
				+ "<label><input type=\"radio\" name=\"approval_result\" value=\"驳回\">驳回</label></p>\n"
				+ "<p>意见 <textarea name=\"approval_idea\"></textarea></p>", true);
	}

	/** The approval page's payload (plain, percent-encoded JSON): the caller decides a check-in waiting for them. */
	static JSONObject decide(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject form = ExpenseApi.payload(call);
		int id = form.optInt("id");
		JSONObject check = id > 0 && id <= call.data.checks.size() ? call.data.checks.get(id - 1) : null;
		String result = form.optString("approval_result");
		if (check == null || !waitsFor(call.data, check, call.user)) {
			return Call.fail("01", "该打卡记录无需您审批");
		}
		if (!result.equals(AGREED) && !result.equals(REJECTED)) {
			return Call.fail("02", "请选择审批结果");
		}
		check.put("status", result).put("approval_idea", form.optString("approval_idea"))
				.put("approver", call.user.getString("user_name"))
				.put("approval_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return Call.ok("审批成功");
	}

	/** KaoQinShenPi: the check-ins waiting for the user. */
	static int countTodo(Store data, JSONObject user) throws Exception {
		int num = 0;
		for (JSONObject check : data.checks) {
			num += waitsFor(data, check, user) ? 1 : 0;
		}
		return num;
	}

	/** KaoQinHeDui: the user's check-ins a leader decided after refreshTime. */
	static int decided(Store data, JSONObject user, String refreshTime) throws Exception {
		int num = 0;
		for (JSONObject check : data.checks) {
			num += check.getInt("user_id") == user.getInt("id") && check.optString("approval_time").compareTo(refreshTime) > 0 ? 1 : 0;
		}
		return num;
	}

	private static boolean waitsFor(Store data, JSONObject check, JSONObject leader) throws Exception {
		JSONObject user = data.userById(check.getInt("user_id"));
		JSONObject approver = user == null ? null : leaderOf(data, user);
		return check.getString("status").equals(CheckApi.OUT_OF_RANGE) && approver != null
				&& approver.getInt("id") == leader.getInt("id");
	}

	/** The head of the user's department, else of the nearest one above it with a head other than the user; null when none. */
	private static JSONObject leaderOf(Store data, JSONObject user) throws Exception {
		for (JSONObject organ = data.organ(user.getInt("organ_id")); organ != null; organ = data.organ(organ.getInt("parent_id"))) {
			if (organ.has("leader_id") && organ.getInt("leader_id") != user.getInt("id")) {
				return data.userById(organ.getInt("leader_id"));
			}
		}
		return null;
	}
}
