package com.zalvevia.kaoqin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's endpoints of the More tab: my details, the head image (its upload
 * token is WeiBoApi's), the discount code and its rebates, and feedback.
 */
public class MoreApi {
	/** Rows of one page of the rebate detail. */
	static final int PAGE_SIZE = 10;

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/user/change/headimage.json", MoreApi::headImage);
		routes.put("api/discount/code/create.json", MoreApi::createCode);
		routes.put("api/discount/code/mine.json", MoreApi::myCode);
		routes.put("api/discount/code/userRebate.json", MoreApi::rebates);
		routes.put("api/addidea.json", MoreApi::feedback);
	}

	/** {head_image: the stored key}: the user's head image becomes the file's URL, answered at the top level. */
	static JSONObject headImage(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String key = call.json().optString("head_image");
		if (!Store.files.containsKey(key)) {
			return Call.fail("01", "图片不存在");
		}
		String url = KaoqinServer.baseUrl() + "files/" + key;
		call.user.put("head_image", url);
		return Call.ok("修改成功").put("head_image", url);
	}

	/** One code a user: the tenant code followed by the user's number. */
	static JSONObject createCode(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		if (call.user.has("discount_code")) {
			return Call.fail("01", "您已申请过折扣码");
		}
		call.user.put("discount_code", call.data.tenant.getString("tenant_code") + call.user.getString("user_no"));
		return Call.ok("申请成功", code(call));
	}

	/** {discount_code, discount_money} when the user has a code, else an empty data object. */
	static JSONObject myCode(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		return Call.ok("成功", call.user.has("discount_code") ? code(call) : new JSONObject());
	}

	/** The code and the sum of its rebates (null while there are none). */
	private static JSONObject code(Call call) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		List<JSONObject> rebates = rebatesOf(call);
		for (JSONObject rebate : rebates) {
			total = total.add(new BigDecimal(rebate.getString("rebate_money")));
		}
		return new JSONObject().put("discount_code", call.user.getString("discount_code"))
				.put("discount_money", rebates.isEmpty() ? JSONObject.NULL : total.toPlainString());
	}

	private static List<JSONObject> rebatesOf(Call call) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject rebate : call.data.rebates) {
			if (rebate.getString("discount_code").equals(call.user.optString("discount_code"))) {
				list.add(rebate);
			}
		}
		return list;
	}

	/** Form field page (from 1): the rebates on the user's code, with currPage and totalPage at the top. */
	static JSONObject rebates(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		int page = Math.max(1, call.json().optInt("page", 1));
		List<JSONObject> rebates = rebatesOf(call);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rebates.size(), page * PAGE_SIZE); i++) {
			data.put(rebates.get(i));
		}
		return Call.ok("成功", data).put("currPage", page)
				.put("totalPage", (rebates.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/** {ideas} */
	static JSONObject feedback(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String ideas = call.json().optString("ideas").trim();
		if (ideas.isEmpty()) {
			return Call.fail("01", "反馈内容不能为空");
		}
		call.data.ideas.add(new JSONObject().put("mobile", call.user.getString("mobile")).put("ideas", ideas));
		return Call.ok("提交成功");
	}
}
