package com.zalvevia.kaoqin.server;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the backend's company registration: the checks of step one (the company) and
 * step two (the admin's account), and user/register.json (sent plain), which creates the tenant
 * with one department and its admin. The admin then logs in with the company's name or short
 * name and the mobile.
 */
public class RegisterApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/register/step/one.json", RegisterApi::stepOne);
		routes.put("api/register/step/two.json", RegisterApi::stepTwo);
		routes.put("user/register.json", RegisterApi::register);
	}

	/** {tenant_name, tenant_code, mobile} */
	static JSONObject stepOne(Call call) throws Exception {
		JSONObject refused = checkCompany(call.json());
		return refused != null ? refused : Call.ok("企业信息可以注册");
	}

	/** {login_name, email} */
	static JSONObject stepTwo(Call call) throws Exception {
		JSONObject refused = checkAccount(call.json());
		return refused != null ? refused : Call.ok("账号可以注册");
	}

	/** {tenant_name, tenant_code, mobile, login_name, password, email, user_name} */
	static JSONObject register(Call call) throws Exception {
		JSONObject params = call.json();
		JSONObject refused = checkCompany(params);
		if (refused == null) {
			refused = checkAccount(params);
		}
		if (refused != null) {
			return refused;
		}
		if (params.optString("password").length() < 6 || params.optString("user_name").isEmpty()) {
			return Call.fail("05", "请填写管理员的姓名和至少6位的密码");
		}
		List<Store> tenants = KaoqinServer.tenants();
		int id = 0;
		for (Store store : tenants) {
			id = Math.max(id, store.tenant.getInt("id"));
		}
		String name = params.getString("tenant_name");
		JSONObject tenant = new JSONObject().put("id", id + 1).put("tenant_code", params.getString("tenant_code"))
				.put("tenant_name", name);
		JSONObject organ = new JSONObject().put("id", 1).put("parent_id", 0).put("organ_name", name);
		JSONObject admin = new JSONObject().put("id", 1).put("user_no", "0001").put("user_name", params.getString("user_name"))
				.put("mobile", params.getString("mobile")).put("email", params.optString("email"))
				.put("login_name", params.getString("login_name"))
				.put("organ_id", 1).put("job_name", "管理员").put("birthday", "").put("status", "Y").put("head_image", "")
				.put("isAdmin", 1).put("isLeader", true).put("must_take_picture", "0").put("work_type", "0");
		tenants.add(Store.create(tenant, organ, admin));
		return Call.ok("注册成功");
	}

	/** Null when the company can be registered: a name, a short name and a mobile, neither name taken. */
	private static JSONObject checkCompany(JSONObject params) throws Exception {
		String name = params.optString("tenant_name");
		String code = params.optString("tenant_code");
		if (name.isEmpty() || code.isEmpty() || !params.optString("mobile").matches("1[3-9]\\d{9}")) {
			return Call.fail("01", "请填写企业名称、企业简称和正确的手机号");
		}
		for (Store store : KaoqinServer.tenants()) {
			if (store.isNamed(name) || store.isNamed(code)) {
				return Call.fail("02", "该企业名称或简称已被注册");
			}
		}
		return null;
	}

	/** Null when the account can be registered: a login name no user has, an email (if any) no user has. */
	private static JSONObject checkAccount(JSONObject params) throws Exception {
		String loginName = params.optString("login_name");
		String email = params.optString("email");
		if (loginName.isEmpty()) {
			return Call.fail("03", "请输入用户名");
		}
		for (Store store : KaoqinServer.tenants()) {
			for (JSONObject user : store.users) {
				if (loginName.equals(user.optString("login_name"))) {
					return Call.fail("03", "该用户名已被注册");
				}
				if (!email.isEmpty() && email.equals(user.optString("email"))) {
					return Call.fail("04", "该邮箱已被注册");
				}
			}
		}
		return null;
	}
}
