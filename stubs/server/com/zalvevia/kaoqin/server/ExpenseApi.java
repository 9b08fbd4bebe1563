package com.zalvevia.kaoqin.server;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's expense claims (费用报销, with their pages) and notices (公告通知).
 * A claim waits (待审批) for any leader of the tenant other than its claimant; the leader's
 * decision makes it 同意 or 驳回; the claimant may call it back (已撤消) while it waits.
 */
public class ExpenseApi {
	static final String WAITING = "待审批";

	static void addTo(Map<String, Endpoint> routes, Map<String, Page> pages) {
		routes.put("api/daily/cost/list.json", ExpenseApi::myClaims);
		routes.put("api/daily/cost/approval/list.json", ExpenseApi::approvalList);
		routes.put("api/daily/cost/add.json", ExpenseApi::add);
		routes.put("api/daily/cost/approval/add.json", ExpenseApi::approve);
		routes.put("api/daily/cost/callback.json", ExpenseApi::callBack);
		pages.put("api/app/daily/cost/submit.html", ExpenseApi::submitPage);
		pages.put("api/app/daily/cost/detail.html", ExpenseApi::detailPage);
		pages.put("api/app/daily/cost/approval.html", ExpenseApi::approvalPage);
		routes.put("api/notice.json", ExpenseApi::notices);
		routes.put("api/notice/read.json", ExpenseApi::readNotice);
	}

	/** {approval_status, page, limit}: the caller's claims in that state. */
	static JSONObject myClaims(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String status = call.json().optString("approval_status");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject claim : call.data.claims) {
			if (claim.getInt("user_id") == call.user.getInt("id") && claim.getString("approval_status").equals(status)) {
				rows.add(claim);
			}
		}
		return page(call, rows);
	}

	/** {approval_status: 未处理 (waiting for a leader) | 已处理 (decided by the caller), page, limit} */
	static JSONObject approvalList(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		boolean handled = call.json().optString("approval_status").equals("已处理");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject claim : call.data.claims) {
			if (handled ? claim.optInt("approver_id") == call.user.getInt("id") : waitsFor(claim, call.user)) {
				rows.add(claim);
			}
		}
		return page(call, rows);
	}

	/** The claim page's payload {title, money, cost_datetime, memo}. */
	static JSONObject add(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject form = payload(call);
		double money = form.optDouble("money", 0);
		if (form.optString("title").trim().isEmpty() || !(money > 0) || form.optString("cost_datetime").isEmpty()) {
			return Call.fail("01", "请填写事由、金额和日期");
		}
		call.data.claims.add(new JSONObject().put("id", call.data.claims.size() + 1)
				.put("user_id", call.user.getInt("id")).put("user_name", call.user.getString("user_name"))
				.put("title", form.optString("title").trim()).put("money", form.optString("money"))
				.put("cost_datetime", form.optString("cost_datetime")).put("memo", form.optString("memo"))
				.put("approval_status", WAITING));
		return Call.ok("提交成功");
	}

	/** The approval page's payload {id, approval_result: 同意|驳回, approval_idea}. */
	static JSONObject approve(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject form = payload(call);
		JSONObject claim = claim(call.data, form.optInt("id"));
		String result = form.optString("approval_result");
		if (claim == null || !waitsFor(claim, call.user)) {
			return Call.fail("01", "该报销无需您审批");
		}
		if (!result.equals("同意") && !result.equals("驳回")) {
			return Call.fail("02", "请选择审批结果");
		}
		claim.put("approval_status", result).put("approval_idea", form.optString("approval_idea"))
				.put("approver_id", call.user.getInt("id")).put("approver_name", call.user.getString("user_name"))
				.put("approval_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return Call.ok("审批成功");
	}

	/** {id}: the claimant takes back a claim that still waits. */
	static JSONObject callBack(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject claim = claim(call.data, call.json().optInt("id"));
		if (claim == null || claim.getInt("user_id") != call.user.getInt("id")
				|| !claim.getString("approval_status").equals(WAITING)) {
			return Call.fail("01", "只能撤消待审批的报销");
		}
		claim.put("approval_status", "已撤消");
		return Call.ok("撤消成功");
	}

	/** The to-do counts: FeiYongBaoXiao = the user's waiting claims, FeiYongShenPi = claims waiting for the user. */
	static int countTodo(Store data, JSONObject user, String name) throws Exception {
		int num = 0;
		for (JSONObject claim : data.claims) {
			if (name.equals("FeiYongShenPi") ? waitsFor(claim, user)
					: claim.getInt("user_id") == user.getInt("id") && claim.getString("approval_status").equals(WAITING)) {
				num++;
			}
		}
		return num;
	}

	/** The form: the page submits by going to js-call:// followed by its fields as percent-encoded JSON. */
	static String submitPage(Call call) throws Exception {
		return page("报销申请", "<p>事由 <input name=\"title\"></p>\n<p>金额 <input name=\"money\" type=\"number\" step=\"0.01\"></p>\n"
				+ "<p>日期 <input name=\"cost_datetime\" type=\"date\"></p>\n<p>备注 <textarea name=\"memo\"></textarea></p>", true);
	}

	/** {id}: the claim and its decision. */
	static String detailPage(Call call) throws Exception {
		JSONObject claim = claim(call.data, call.json().optInt("id"));
		if (claim == null) {
			return page("报销详情", "<p>报销不存在</p>", false);
		}
		StringBuilder rows = new StringBuilder("<table>\n");
		String[][] fields = {{"报销人", "user_name"}, {"事由", "title"}, {"金额", "money"}, {"日期", "cost_datetime"},
				{"备注", "memo"}, {"状态", "approval_status"}, {"审批人", "approver_name"}, {"审批意见", "approval_idea"},
				{"审批时间", "approval_time"}};
		for (String[] field : fields) {
			rows.append("<tr><th>").append(field[0]).append("</th><td>").append(Page.escape(claim.optString(field[1])))
					.append("</td></tr>\n");
		}
		return page("报销详情", rows.append("</table>").toString(), false);
	}

	/** {id}: the leader's decision form. */
	static String approvalPage(Call call) throws Exception {
		return page("报销审批", "<input type=\"hidden\" name=\"id\" value=\"" + call.json().optInt("id") + "\">\n"
				+ "<p><label><input type=\"radio\" name=\"approval_result\" value=\"同意\" checked>同意</label>\n"
				+ "<label><input type=\"radio\" name=\"approval_result\" value=\"驳回\">驳回</label></p>\n"
				+ "<p>意见 <textarea name=\"approval_idea\"></textarea></p>", true);
	}

	/** No params: the tenant's notices, each with has_read "1"/"0" for the caller. */
	static JSONObject notices(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray data = new JSONArray();
		for (JSONObject notice : call.data.notices) {
			JSONObject row = new JSONObject(notice.toString());
			row.remove("read_by");
			row.put("reade_num", String.valueOf(notice.getJSONArray("read_by").length()));
			data.put(row.put("has_read", call.data.noticeRead(notice, call.user) ? "1" : "0"));
		}
		return Call.ok("成功", data);
	}

	/** {notice_id} */
	static JSONObject readNotice(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		for (JSONObject notice : call.data.notices) {
			if (notice.getString("id").equals(call.json().optString("notice_id"))) {
				if (!call.data.noticeRead(notice, call.user)) {
					notice.getJSONArray("read_by").put(call.user.getInt("id"));
				}
				return Call.ok("成功");
			}
		}
		return Call.fail("01", "公告不存在");
	}

	private static boolean waitsFor(JSONObject claim, JSONObject user) throws Exception {
		return claim.getString("approval_status").equals(WAITING) && user.getBoolean("isLeader")
				&& claim.getInt("user_id") != user.getInt("id");
	}

	private static JSONObject claim(Store data, int id) throws Exception {
		for (JSONObject claim : data.claims) {
			if (claim.getInt("id") == id) {
				return claim;
			}
		}
		return null;
	}

	/** The page's script percent-encodes the JSON, so it comes as one plain string. */
	static JSONObject payload(Call call) throws Exception {
		return call.params instanceof String ? new JSONObject(URLDecoder.decode((String) call.params, "UTF-8")) : call.json();
	}

	/** {page, limit} over the rows, newest first: {currPage, totalPage, data}. */
	private static JSONObject page(Call call, List<JSONObject> rows) throws Exception {
		int page = Math.max(1, call.json().optInt("page", 1));
		int limit = Math.max(1, call.json().optInt("limit", 20));
		JSONArray data = new JSONArray();
		for (int i = rows.size() - 1 - (page - 1) * limit; i >= 0 && data.length() < limit; i--) {
			data.put(rows.get(i));
		}
		return Call.ok("成功", data).put("currPage", page).put("totalPage", Math.max(1, (rows.size() + limit - 1) / limit));
	}

	static String page(String title, String body, boolean form) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>\n"
				+ (form ? "<form id=\"f\">\n" + body + "\n</form>\n<p><a href=\"js-call://\" onclick=\"return send()\">提交</a></p>\n"
				+ "<script>function send(){var e=document.getElementById('f').elements,d={};for(var i=0;i<e.length;i++)"
				+ "{if(e[i].type!='radio'||e[i].checked)d[e[i].name]=e[i].value;}"
				+ "location.href='js-call://'+encodeURIComponent(JSON.stringify(d));return false;}</script>\n" : body + "\n")
				+ "</body></html>\n";
	}
}
