package com.zalvevia.kaoqin.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
	/** attendance rules (RuleApi), each with the id of its row in workPoints */
	List<JSONObject> rules;
	List<JSONObject> notices;
	/** rebates earned by discount codes: {discount_code, tenant_name, cycle, pay_money, rebate_money, rebate_status} */
	List<JSONObject> rebates;
	/** the staff feed's posts, oldest first (WeiBoApi describes a row) */
	List<JSONObject> posts;
	/**
	 * face records (FaceApi), one per user who registered a face: user_id, face_auth_id (the user's
	 * id at the face service), face_gid (the model id it gave), image (the photo's key in files),
	 * face_auth_status (FaceApi.WAITING for review, APPROVED or REFUSED) and upload_time
	 */
	List<JSONObject> faces;
	/**
	 * location-gathering tasks (GatherApi): id, user_id (who is to gather it), point_name,
	 * create_time; once gathered also point_x (lng), point_y (lat), address and gather_time
	 */
	List<JSONObject> gathers;

	// stored by the endpoints
	/** api/doLog.json entries, each with the caller's user_id and mobile added (absent when unknown). */
	final List<JSONObject> logs = new ArrayList<>();
	/** user id -> {device_token, device_type} from api/report/device/info.json */
	final Map<Integer, JSONObject> devices = new HashMap<>();
	/** user id -> push setting name -> 0/1; a name not stored here is 1 */
	final Map<Integer, Map<String, Integer>> pushSettings = new HashMap<>();
	/** session cookie value -> user id, made at login */
	final Map<String, Integer> sessions = new HashMap<>();
	/** uploaded files by key: one storage for all tenants, as the app's image storage is */
	static final Map<String, byte[]> files = new HashMap<>();
	/** expense claims from api/daily/cost/add.json, as the app's Reimbursement plus user_id, approver_id, approval_idea */
	final List<JSONObject> claims = new ArrayList<>();
	/** api/addidea.json feedback: {mobile, ideas} */
	final List<JSONObject> ideas = new ArrayList<>();
	/**
	 * Check-ins, oldest first, record id = position + 1 (CheckApi.record): the request's keys plus
	 * id, user_id, user_name, work_datetime, point_id, distance (metres), status (CheckApi.IN_RANGE
	 * or OUT_OF_RANGE) and images (WorkImage rows).
	 */
	final List<JSONObject> checks = new ArrayList<>();
	/** LeaveApi: leave requests (WorkLeave keys), their approval steps (WorkApprove keys) and carbon copies (WorkCarbonCopy keys + user_id) */
	final List<JSONObject> leaves = new ArrayList<>();
	final List<JSONObject> leaveApprovals = new ArrayList<>();
	final List<JSONObject> todos = new ArrayList<>();

	/**
	 * The seed's tenants: its company, then the trial company, which is the seed with the keys of
	 * its "trial" object put over it.
	 */
	static List<Store> loadAll() throws Exception {
		files.clear();
		JSONObject seed = seed();
		JSONObject trial = new JSONObject(seed.toString());
		JSONObject over = seed.getJSONObject("trial");
		for (Iterator<String> keys = over.keys(); keys.hasNext(); ) {
			String key = keys.next();
			trial.put(key, over.get(key));
		}
		return new ArrayList<>(Arrays.asList(load(seed), load(trial)));
	}

	/**
	 * A newly registered company: the seed's shape with its own tenant, one department and its
	 * admin, every other list empty but the shared dictionaries (leave types, holidays).
	 */
	static Store create(JSONObject tenant, JSONObject organ, JSONObject admin) throws Exception {
		JSONObject seed = seed();
		for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (seed.get(key) instanceof JSONArray && !key.equals("leave_types") && !key.equals("holidays")) {
				seed.put(key, new JSONArray());
			}
		}
		seed.put("tenant", tenant);
		seed.put("organs", new JSONArray().put(organ));
		seed.put("users", new JSONArray().put(admin));
		return load(seed);
	}

	private static JSONObject seed() throws Exception {
		return new JSONObject(new String(bytes(Store.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
	}

	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static Store load(JSONObject seed) throws Exception {
		Store store = new Store();
		store.tenant = seed.getJSONObject("tenant");
		store.organs = rows(seed.getJSONArray("organs"));
		store.users = rows(seed.getJSONArray("users"));
		store.leaveTypes = rows(seed.getJSONArray("leave_types"));
		store.workPoints = rows(seed.getJSONArray("work_points"));
		store.holidays = rows(seed.getJSONArray("holidays"));
		store.rules = rows(seed.getJSONArray("rules"));
		store.notices = rows(seed.getJSONArray("notices"));
		store.rebates = rows(seed.getJSONArray("rebates"));
		store.posts = rows(seed.getJSONArray("posts"));
		store.faces = rows(seed.getJSONArray("faces"));
		store.gathers = rows(seed.getJSONArray("gathers"));
		for (JSONObject face : store.faces) { // the seed's face photos ship beside seed.json, under their keys
			InputStream photo = face.getString("image").isEmpty() ? null : Store.class.getResourceAsStream(face.getString("image"));
			if (photo != null) {
				files.put(face.getString("image"), bytes(photo));
			}
		}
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

	/** Whether the name is this tenant's name or its short name (tenant_code), as a login may give either. */
	boolean isNamed(String name) throws Exception {
		return tenantName().equals(name) || tenant.getString("tenant_code").equals(name);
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
