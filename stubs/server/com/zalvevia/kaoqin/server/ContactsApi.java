package com.zalvevia.kaoqin.server;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's contacts endpoints: a user's profile, the department tree with its
 * users, department edits and their delete check, and adding staff (with the check of mobiles
 * already registered). The company itself is organ 0: the top departments have parent_id 0, and
 * staff added without a department sit there.
 */
public class ContactsApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/user/info.json", ContactsApi::userInfo);
		routes.put("api/organ/childOrganAndUsers.json", ContactsApi::childOrganAndUsers);
		routes.put("api/organ/check/del.json", ContactsApi::checkOrganDelete);
		routes.put("api/organ/edit.json", ContactsApi::editOrgans);
		routes.put("api/user/check/existsMobiles.json", ContactsApi::existsMobiles);
		routes.put("api/user/insert.json", ContactsApi::insertUser);
	}

	/** {user_id}: the user as SysUser. */
	static JSONObject userInfo(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject user = call.data.userById(call.json().optInt("user_id"));
		return user == null ? Call.fail("01", "用户不存在") : Call.ok("成功", call.data.sysUser(user));
	}

	/** {organ_id}, or no body for the company: {organId, organList, userList} one level down. */
	static JSONObject childOrganAndUsers(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		int organId = call.json().optInt("organ_id", 0);
		JSONArray organs = new JSONArray();
		for (JSONObject organ : call.data.organs) {
			if (organ.getInt("parent_id") == organId) {
				organs.put(new JSONObject(organ.toString()));
			}
		}
		JSONArray users = new JSONArray();
		for (JSONObject user : call.data.users) {
			if (user.getInt("organ_id") == organId) {
				users.put(new JSONObject().put("id", user.getInt("id")).put("user_name", user.getString("user_name"))
						.put("email", user.getString("email")).put("mobile", user.getString("mobile"))
						.put("head_image", user.optString("head_image", "")));
			}
		}
		return Call.ok("成功", new JSONObject().put("organId", String.valueOf(organId))
				.put("organList", organs).put("userList", users));
	}

	/** {organ_id}: a department may go only when no department and no user is under it. */
	static JSONObject checkOrganDelete(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String refusal = deleteRefusal(call.data, call.json().optInt("organ_id"));
		return refusal == null ? Call.ok("可以删除") : Call.fail("01", refusal);
	}

	private static String deleteRefusal(Store data, int organId) throws Exception {
		for (JSONObject organ : data.organs) {
			if (organ.getInt("parent_id") == organId) {
				return "该部门下有子部门,不能删除";
			}
		}
		for (JSONObject user : data.users) {
			if (user.getInt("organ_id") == organId) {
				return "该部门下有成员,不能删除";
			}
		}
		return null;
	}

	/** {create:[{organ_name, parent_id}], update:[{id, organ_name, parent_id}], delete:[{id, ...}]}, each optional. */
	static JSONObject editOrgans(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		if (call.user.getInt("isAdmin") != 1) {
			return Call.fail("01", "没有权限");
		}
		JSONObject params = call.json();
		JSONArray delete = params.optJSONArray("delete");
		for (int i = 0; delete != null && i < delete.length(); i++) {
			String refusal = deleteRefusal(call.data, delete.getJSONObject(i).getInt("id"));
			if (refusal != null) {
				return Call.fail("01", refusal);
			}
		}
		for (int i = 0; delete != null && i < delete.length(); i++) {
			int id = delete.getJSONObject(i).getInt("id");
			for (Iterator<JSONObject> it = call.data.organs.iterator(); it.hasNext(); ) {
				if (it.next().getInt("id") == id) {
					it.remove();
				}
			}
		}
		JSONArray update = params.optJSONArray("update");
		for (int i = 0; update != null && i < update.length(); i++) {
			JSONObject organ = call.data.organ(update.getJSONObject(i).getInt("id"));
			if (organ != null) {
				organ.put("organ_name", update.getJSONObject(i).getString("organ_name"));
			}
		}
		JSONArray create = params.optJSONArray("create");
		for (int i = 0; create != null && i < create.length(); i++) {
			int id = 0;
			for (JSONObject organ : call.data.organs) {
				id = Math.max(id, organ.getInt("id"));
			}
			call.data.organs.add(new JSONObject().put("id", id + 1).put("parent_id", create.getJSONObject(i).getInt("parent_id"))
					.put("organ_name", create.getJSONObject(i).getString("organ_name")));
		}
		return Call.ok("保存成功");
	}

	/** {mobiles:[...]}: those of the mobiles that belong to a user already. */
	static JSONObject existsMobiles(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray mobiles = call.json().optJSONArray("mobiles");
		JSONArray exist = new JSONArray();
		for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
			if (call.data.userByMobile(mobiles.getString(i)) != null) {
				exist.put(mobiles.getString(i));
			}
		}
		return Call.ok("成功", exist);
	}

	/** {user_name, mobile}: a new user of the company (organ 0), who can then log in; a mobile in use is refused. */
	static JSONObject insertUser(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		if (call.user.getInt("isAdmin") != 1) {
			return Call.fail("01", "没有权限");
		}
		String name = call.json().optString("user_name").trim();
		String mobile = call.json().optString("mobile").trim();
		if (name.isEmpty() || mobile.isEmpty()) {
			return Call.fail("01", "姓名和手机号不能为空");
		}
		if (call.data.userByMobile(mobile) != null) {
			return Call.fail("02", "手机号" + mobile + "已存在");
		}
		int id = 0;
		for (JSONObject user : call.data.users) {
			id = Math.max(id, user.getInt("id"));
		}
		JSONObject user = new JSONObject().put("id", id + 1).put("user_no", String.format("%04d", id + 1))
				.put("user_name", name).put("mobile", mobile).put("email", "").put("organ_id", 0).put("job_name", "")
				.put("birthday", "").put("status", "Y").put("head_image", "").put("isAdmin", 0).put("isLeader", false)
				.put("must_take_picture", "0").put("work_type", "0");
		call.data.users.add(user);
		return Call.ok("添加成功", new JSONObject().put("id", id + 1));
	}
}
