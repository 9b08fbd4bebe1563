package com.zalvevia.kaoqin.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's database: the tenant's data, loaded from seed.json beside this
 * class, and everything the endpoints store while the server runs. Rows are JSONObjects whose
 * keys are the field names of the app's entities. KaoqinServer holds one Store and serialises
 * every access to it.
 */
public class Store {
	public static final String[] TODO_NAMES = {"WeiBoRiBao", "KaoQinHeDui", "KaoQinShenPi", "WoDeQingJia", "QingJiaShenPi",
			"FeiYongBaoXiao", "FeiYongShenPi", "GongGaoTongZhi", "WeiZhiCaiJi"};

	// seed data
	JSONObject tenant;
	List<JSONObject> organs;
	List<JSONObject> users;
	List<JSONObject> leaveTypes;
	List<JSONObject> workPoints;
	List<JSONObject> holidays;
	List<JSONObject> notices;

	// stored by the endpoints
	/** api/doLog.json entries, each with the caller's user_id and mobile added (absent when unknown). */
	final List<JSONObject> logs = new ArrayList<>();
	/** user id -> {device_token, device_type} from api/report/device/info.json */
	final Map<Integer, JSONObject> devices = new HashMap<>();
	/** user id -> push setting name -> 0/1; a name not stored here is 1 */
	final Map<Integer, Map<String, Integer>> pushSettings = new HashMap<>();
	/** session cookie value -> user id, made at login */
	final Map<String, Integer> sessions = new HashMap<>();
	/** uploaded files by key */
	final Map<String, byte[]> files = new HashMap<>();
	/** LeaveApi: leave requests (WorkLeave keys), their approval steps (WorkApprove keys) and carbon copies (WorkCarbonCopy keys + user_id) */
	final List<JSONObject> leaves = new ArrayList<>();
	final List<JSONObject> leaveApprovals = new ArrayList<>();
	final List<JSONObject> todos = new ArrayList<>();

	static Store load() throws Exception {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		JSONObject seed = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		Store store = new Store();
		store.tenant = seed.getJSONObject("tenant");
		store.organs = rows(seed.getJSONArray("organs"));
		store.users = rows(seed.getJSONArray("users"));
		store.leaveTypes = rows(seed.getJSONArray("leave_types"));
		store.workPoints = rows(seed.getJSONArray("work_points"));
		store.holidays = rows(seed.getJSONArray("holidays"));
		store.notices = rows(seed.getJSONArray("notices"));
		return store;
	}

	private static List<JSONObject> rows(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	String tenantName() throws Exception {
		return tenant.getString("tenant_name");
	}

	JSONObject userByMobile(String mobile) throws Exception {
		for (JSONObject user : users) {
			if (user.getString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	JSONObject userById(int id) throws Exception {
		for (JSONObject user : users) {
			if (user.getInt("id") == id) {
				return user;
			}
		}
		return null;
	}

	JSONObject organ(int id) throws Exception {
		for (JSONObject organ : organs) {
			if (organ.getInt("id") == id) {
				return organ;
			}
		}
		return null;
	}

	/** The user as the app's SysUser: the keys are its field names. */
	JSONObject sysUser(JSONObject user) throws Exception {
		JSONObject organ = organ(user.getInt("organ_id"));
		JSONObject json = new JSONObject();
		json.put("id", user.getInt("id"));
		json.put("tenant_id", tenant.getInt("id"));
		json.put("tenant_code", tenant.getString("tenant_code"));
		json.put("tenant_name", tenant.getString("tenant_name"));
		json.put("user_no", user.getString("user_no"));
		json.put("user_name", user.getString("user_name"));
		json.put("email", user.getString("email"));
		json.put("mobile", user.getString("mobile"));
		json.put("organ_id", user.getInt("organ_id"));
		json.put("organ_name", organ == null ? "" : organ.getString("organ_name"));
		json.put("birthday", user.getString("birthday"));
		json.put("job_name", user.getString("job_name"));
		json.put("status", user.getString("status"));
		json.put("head_image", user.optString("head_image", ""));
		json.put("rc_token", user.optString("rc_token", ""));
		json.put("isAdmin", user.getInt("isAdmin"));
		json.put("isLeader", user.getBoolean("isLeader"));
		return json;
	}

	String startSession(JSONObject user) throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, user.getInt("id"));
		return id;
	}

	int pushSetting(JSONObject user, String name) throws Exception {
		Map<String, Integer> settings = pushSettings.get(user.getInt("id"));
		Integer value = settings == null ? null : settings.get(name);
		return value == null ? 1 : value;
	}

	void setPushSetting(JSONObject user, String name, int value) throws Exception {
		Map<String, Integer> settings = pushSettings.get(user.getInt("id"));
		if (settings == null) {
			settings = new HashMap<>();
			pushSettings.put(user.getInt("id"), settings);
		}
		settings.put(name, value);
	}

	/** A notice is read by a user once its read_by array holds the user's id. */
	boolean noticeRead(JSONObject notice, JSONObject user) throws Exception {
		JSONArray readBy = notice.getJSONArray("read_by");
		for (int i = 0; i < readBy.length(); i++) {
			if (readBy.getInt(i) == user.getInt("id")) {
				return true;
			}
		}
		return false;
	}
}
