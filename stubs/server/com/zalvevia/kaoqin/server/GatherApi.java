package com.zalvevia.kaoqin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's location gathering (位置采集): the tasks given to a user to go to a
 * place and record where it is (Store.gathers), and the point gathered for one.
 */
public class GatherApi {

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/workpoint/gather/list.json", GatherApi::list);
		routes.put("api/workpoint/gather/add.json", GatherApi::add);
	}

	/** The user's tasks not gathered yet. */
	static JSONObject list(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONArray data = new JSONArray();
		for (JSONObject task : call.data.gathers) {
			if (waiting(task, call.user)) {
				data.put(new JSONObject().put("id", task.getInt("id")).put("point_name", task.getString("point_name"))
						.put("create_time", task.getString("create_time")));
			}
		}
		return Call.ok("成功", data);
	}

	/** {point_x (lng), point_y (lat), address, id}: stores the point for the user's task. */
	static JSONObject add(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject params = call.json();
		if (params.optString("point_x").isEmpty() || params.optString("point_y").isEmpty()) {
			return Call.fail("01", "未获取到位置");
		}
		for (JSONObject task : call.data.gathers) {
			if (task.getInt("id") == params.optInt("id") && waiting(task, call.user)) {
				task.put("point_x", params.optString("point_x")).put("point_y", params.optString("point_y"))
						.put("address", params.optString("address"))
						.put("gather_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				return Call.ok("采集成功");
			}
		}
		return Call.fail("01", "采集任务不存在或已采集");
	}

	/** The to-do count WeiZhiCaiJi: the user's tasks not gathered yet. */
	static int countTodo(Store data, JSONObject user) throws Exception {
		int num = 0;
		for (JSONObject task : data.gathers) {
			num += waiting(task, user) ? 1 : 0;
		}
		return num;
	}

	private static boolean waiting(JSONObject task, JSONObject user) throws Exception {
		return task.getInt("user_id") == user.getInt("id") && !task.has("point_x");
	}
}
