package com.zalvevia.kaoqin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's leave endpoints: leave types, the leaders (the organs' heads), the
 * applicants, filing a leave (it waits for the chosen leader), my leaves, undo while waiting, the
 * leader's list, approve / reject / pass on to a next leader, carbon copies (the to-do list and
 * marking it read), the leave detail page and the leave to-do counts.
 */
public class LeaveApi {
	static final String WAITING = "待审批", IN_PROGRESS = "审批中", AGREED = "同意", REJECTED = "驳回", UNDONE = "已撤消";
	/** the todo_type of a leave's carbon copy */
	static final String TODO_TYPE = "work_leave";

	static void addTo(Map<String, Endpoint> routes, Map<String, Page> pages) {
		routes.put("api/workleave/type.json", withUser(LeaveApi::types));
		routes.put("api/organ/leader.json", withUser(LeaveApi::leaders));
		routes.put("api/users.json", withUser(LeaveApi::users));
		routes.put("api/workleave/add.json", withUser(LeaveApi::add));
		routes.put("api/workleave.json", withUser(LeaveApi::myLeaves));
		routes.put("api/workleave/callback.json", withUser(LeaveApi::undo));
		routes.put("api/workleave/leader/approval.json", withUser(LeaveApi::approvals));
		routes.put("api/workleave/leader/approval/add.json", withUser(LeaveApi::approve));
		routes.put("api/todo/list.json", withUser(LeaveApi::todoList));
		routes.put("api/todo/deal.json", withUser(LeaveApi::todoDeal));
		pages.put("api/app/leave/detail.html", LeaveApi::detail);
	}

	private static Endpoint withUser(Endpoint endpoint) {
		return call -> call.user == null ? Call.noUser() : endpoint.answer(call);
	}

	static JSONObject types(Call call) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject type : call.data.leaveTypes) {
			data.put(new JSONObject(type.toString()).put("tenant_id", call.data.tenant.getInt("id")));
		}
		return Call.ok("成功", data);
	}

	/** The heads of the organs (leader_id in the seed) as the app's WorkLeaveLeader. */
	static JSONObject leaders(Call call) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject organ : call.data.organs) {
			JSONObject user = call.data.userById(organ.optInt("leader_id"));
			if (user != null) {
				data.put(new JSONObject().put("id", user.getInt("id")).put("user_id", user.getInt("id"))
						.put("user_name", user.getString("user_name")).put("job_name", user.getString("job_name"))
						.put("organ_id", organ.getInt("id")).put("organ_name", organ.getString("organ_name"))
						.put("tenant_id", call.data.tenant.getInt("id")));
			}
		}
		return Call.ok("成功", data);
	}

	/** The tenant's users as the app's WorkUser (the applicant filter). */
	static JSONObject users(Call call) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject user : call.data.users) {
			data.put(call.data.sysUser(user));
		}
		return Call.ok("成功", data);
	}

	/** {begin_time, end_time ("yyyy-MM-dd HH:mm"), type_id, time_length, cause, leaders, copies?}: the caller's leave. */
	static JSONObject add(Call call) throws Exception {
		JSONObject params = call.json();
		JSONObject type = byId(call.data.leaveTypes, params.optInt("type_id"));
		JSONObject leader = call.data.userById(params.optInt("leaders"));
		Date begin = parse(params.optString("begin_time"));
		Date end = parse(params.optString("end_time"));
		if (type == null || leader == null) {
			return Call.fail("01", type == null ? "请假类型不存在" : "审批领导不存在");
		}
		if (begin == null || end == null || begin.after(end) || params.optDouble("time_length", 0) <= 0) {
			return Call.fail("01", "请假时间或时长不正确");
		}
		JSONObject leave = new JSONObject().put("id", nextId(call.data.leaves))
				.put("user_id", call.user.getInt("id")).put("user_name", call.user.getString("user_name"))
				.put("type_id", type.getInt("id")).put("leave_name", type.getString("leave_name"))
				.put("begin_time", params.getString("begin_time")).put("end_time", params.getString("end_time"))
				.put("time_length", params.getString("time_length")).put("cause", params.optString("cause"))
				.put("approval_status", WAITING).put("approval_idea", "").put("create_time", now());
		call.data.leaves.add(leave);
		waitFor(call.data, leave, leader);
		copyTo(call.data, leave, params.optString("copies"));
		return Call.ok("提交成功");
	}

	/** {begin_time, end_time ("yyyy-MM-dd" or ""), page, limit}: the caller's leaves touching the days, newest first. */
	static JSONObject myLeaves(Call call) throws Exception {
		JSONObject params = call.json();
		String from = params.optString("begin_time");
		String to = params.optString("end_time");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = call.data.leaves.size() - 1; i >= 0; i--) {
			JSONObject leave = call.data.leaves.get(i);
			if (leave.getInt("user_id") == call.user.getInt("id")
					&& (from.isEmpty() || leave.getString("end_time").substring(0, 10).compareTo(from) >= 0)
					&& (to.isEmpty() || leave.getString("begin_time").substring(0, 10).compareTo(to) <= 0)) {
				rows.add(leave);
			}
		}
		return Call.paged(rows, params);
	}

	/** {id}: the caller's leave, while it still waits for its first leader. */
	static JSONObject undo(Call call) throws Exception {
		final JSONObject leave = byId(call.data.leaves, call.json().optInt("id"));
		if (leave == null || leave.getInt("user_id") != call.user.getInt("id")) {
			return Call.fail("01", "请假单不存在");
		}
		if (!WAITING.equals(leave.getString("approval_status"))) {
			return Call.fail("02", "请假单已" + leave.getString("approval_status").replaceFirst("^已", "") + ",不能撤消");
		}
		leave.put("approval_status", UNDONE);
		call.data.leaveApprovals.removeIf(step -> step.optInt("data_id") == leave.optInt("id") && !step.has("approval_result"));
		return Call.ok("撤消成功");
	}

	/** {has_approvaled? 0/1, be_approval_user_id?, type_id?, page, limit}: the caller's approval steps, newest first. */
	static JSONObject approvals(Call call) throws Exception {
		JSONObject params = call.json();
		int decided = params.optInt("has_approvaled", -1);
		int applicant = params.optInt("be_approval_user_id", -1);
		int typeId = params.optInt("type_id", -1);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = call.data.leaveApprovals.size() - 1; i >= 0; i--) {
			JSONObject step = call.data.leaveApprovals.get(i);
			JSONObject leave = byId(call.data.leaves, step.getInt("data_id"));
			if (step.getInt("approval_id") != call.user.getInt("id") || (decided == 0 && step.has("approval_result"))
					|| (decided == 1 && !step.has("approval_result")) || (applicant != -1 && leave.getInt("user_id") != applicant)
					|| (typeId != -1 && leave.getInt("type_id") != typeId)) {
				continue;
			}
			JSONObject row = new JSONObject(step.toString());
			for (String key : new String[]{"user_name", "leave_name", "time_length", "begin_time", "end_time", "cause",
					"approval_status", "create_time"}) {
				row.put(key, leave.get(key));
			}
			rows.add(row);
		}
		return Call.paged(rows, params);
	}

	/**
	 * {id (the step), data_id, approval_idea, approval_result 同意/驳回, leaders?, copies?}: the caller
	 * decides a step waiting for them. 同意 with leaders passes the leave on to that leader.
	 */
	static JSONObject approve(Call call) throws Exception {
		JSONObject params = call.json();
		JSONObject step = byId(call.data.leaveApprovals, params.optInt("id"));
		String result = params.optString("approval_result");
		JSONObject next = params.has("leaders") ? call.data.userById(params.optInt("leaders")) : null;
		if (step == null || step.getInt("approval_id") != call.user.getInt("id") || step.has("approval_result")) {
			return Call.fail("01", "该请假单不需要您审批");
		}
		if (!AGREED.equals(result) && !REJECTED.equals(result) || params.has("leaders") && next == null) {
			return Call.fail("01", "审批结果或审批领导不正确");
		}
		JSONObject leave = byId(call.data.leaves, step.getInt("data_id"));
		String idea = params.optString("approval_idea");
		step.put("approval_result", result).put("approval_idea", idea).put("approval_time", now());
		leave.put("approval_idea", idea);
		if (AGREED.equals(result) && next != null) {
			leave.put("approval_status", IN_PROGRESS);
			waitFor(call.data, leave, next);
		} else {
			leave.put("approval_status", result);
		}
		copyTo(call.data, leave, params.optString("copies"));
		return Call.ok("审批成功");
	}

	/** {todo_type, page, limit}: the caller's carbon copies of that type, newest first. */
	static JSONObject todoList(Call call) throws Exception {
		JSONObject params = call.json();
		List<JSONObject> rows = new ArrayList<>();
		for (int i = call.data.todos.size() - 1; i >= 0; i--) {
			JSONObject todo = call.data.todos.get(i);
			if (todo.getInt("user_id") == call.user.getInt("id") && todo.getString("todo_type").equals(params.optString("todo_type"))) {
				rows.add(todo);
			}
		}
		return Call.paged(rows, params);
	}

	/** {todo_type, data_id}: the caller has read those carbon copies. */
	static JSONObject todoDeal(Call call) throws Exception {
		JSONObject params = call.json();
		for (JSONObject todo : call.data.todos) {
			if (todo.getInt("user_id") == call.user.getInt("id") && todo.getString("todo_type").equals(params.optString("todo_type"))
					&& todo.getString("data_id").equals(params.optString("data_id"))) {
				todo.put("is_deal", "1");
			}
		}
		return Call.ok("成功");
	}

	/** {id}: the leave and its approval steps. */
	static String detail(Call call) throws Exception {
		JSONObject leave = byId(call.data.leaves, call.json().optInt("id"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>请假详情</title></head><body>");
		if (leave == null) {
			return html.append("<p>请假单不存在</p></body></html>").toString();
		}
		html.append("<table>");
		String[][] rows = {{"申请人", "user_name"}, {"请假类型", "leave_name"}, {"开始时间", "begin_time"}, {"结束时间", "end_time"},
				{"请假时长", "time_length"}, {"请假事由", "cause"}, {"审批状态", "approval_status"}, {"申请时间", "create_time"}};
		for (String[] row : rows) {
			html.append("<tr><th>").append(row[0]).append("</th><td>").append(Page.escape(leave.getString(row[1]))).append("</td></tr>");
		}
		html.append("</table><h4>审批记录</h4><ul>");
		for (JSONObject step : call.data.leaveApprovals) {
			if (step.getInt("data_id") == leave.getInt("id")) {
				html.append("<li>").append(Page.escape(step.getString("approval_name"))).append(": ")
						.append(Page.escape(step.optString("approval_result", WAITING))).append(" ")
						.append(Page.escape(step.optString("approval_idea"))).append(" ").append(step.optString("approval_time")).append("</li>");
			}
		}
		return html.append("</ul></body></html>").toString();
	}

	/** WoDeQingJia: the user's leaves still in approval; QingJiaShenPi: steps waiting for the user plus unread leave copies. */
	static int countTodo(Store data, JSONObject user, String name) throws Exception {
		int me = user.getInt("id");
		int num = 0;
		if (name.equals("WoDeQingJia")) {
			for (JSONObject leave : data.leaves) {
				String status = leave.getString("approval_status");
				num += leave.getInt("user_id") == me && (status.equals(WAITING) || status.equals(IN_PROGRESS)) ? 1 : 0;
			}
			return num;
		}
		for (JSONObject step : data.leaveApprovals) {
			num += step.getInt("approval_id") == me && !step.has("approval_result") ? 1 : 0;
		}
		for (JSONObject todo : data.todos) {
			num += todo.getInt("user_id") == me && todo.getString("todo_type").equals(TODO_TYPE) && todo.getString("is_deal").equals("0") ? 1 : 0;
		}
		return num;
	}

	/** The leave now waits for this leader: a new, undecided approval step. */
	private static void waitFor(Store data, JSONObject leave, JSONObject leader) throws Exception {
		leave.put("approval_name", leader.getString("user_name"));
		data.leaveApprovals.add(new JSONObject().put("id", nextId(data.leaveApprovals)).put("data_id", leave.getInt("id"))
				.put("approval_id", leader.getInt("id")).put("approval_name", leader.getString("user_name")).put("create_time", now()));
	}

	/** copies: user ids joined by ","; each known user gets an unread copy of the leave. */
	private static void copyTo(Store data, JSONObject leave, String copies) throws Exception {
		for (String id : copies.split(",")) {
			JSONObject user = id.trim().matches("\\d+") ? data.userById(Integer.parseInt(id.trim())) : null;
			if (user != null) {
				data.todos.add(new JSONObject().put("id", String.valueOf(nextId(data.todos))).put("todo_type", TODO_TYPE)
						.put("data_id", leave.getString("id")).put("user_id", user.getInt("id"))
						.put("title", leave.getString("user_name") + "的" + leave.getString("leave_name") + "申请 "
								+ leave.getString("begin_time") + " 至 " + leave.getString("end_time"))
						.put("create_time", now()).put("is_deal", "0"));
			}
		}
	}


	private static JSONObject byId(List<JSONObject> rows, int id) {
		for (JSONObject row : rows) {
			if (row.optInt("id") == id) {
				return row;
			}
		}
		return null;
	}

	private static int nextId(List<JSONObject> rows) {
		int max = 0;
		for (JSONObject row : rows) {
			max = Math.max(max, row.optInt("id"));
		}
		return max + 1;
	}

	private static Date parse(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
