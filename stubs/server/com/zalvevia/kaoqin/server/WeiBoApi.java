package com.zalvevia.kaoqin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the backend's staff feed: daily reports (type 1, to chosen leaders) and shares
 * (type 2, to a range: "1" the company, "2" the author's department, "1、2" both), their photos'
 * upload token, comments and praise (the leaders a report can go to are LeaveApi's).
 * A stored post: {id, user_id, type, content, leaders [user ids], send_range, work_x, work_y,
 * work_address, images [upload keys], device_type, send_time, praised_by [user ids],
 * comments [{id, user_id, content, reply_user_id, comment_time}]}.
 */
public class WeiBoApi {
	private static final int PAGE_SIZE = 10;

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("api/wb/list.json", WeiBoApi::list);
		routes.put("api/wb/detail.json", WeiBoApi::detail);
		routes.put("api/wb/report/add.json", call -> add(call, "1"));
		routes.put("api/wb/share/add.json", call -> add(call, "2"));
		routes.put("api/wb/comment/add.json", WeiBoApi::comment);
		routes.put("api/wb/praise/add.json", call -> praise(call, true));
		routes.put("api/wb/praise/cancel.json", call -> praise(call, false));
		routes.put("api/img/qn/getToken.json", WeiBoApi::uploadToken);
	}

	/** {category, page}: the posts the caller may see, newest first, PAGE_SIZE a page. */
	static JSONObject list(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String category = call.json().optString("category");
		int page = Math.max(1, call.json().optInt("page", 1));
		List<JSONObject> found = new ArrayList<>();
		for (int i = call.data.posts.size() - 1; i >= 0; i--) {
			JSONObject post = call.data.posts.get(i);
			if (visible(call.data, post, call.user) && inCategory(post, call.user, category)) {
				found.add(post);
			}
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			data.put(item(call.data, found.get(i), call.user));
		}
		return Call.ok("成功", data).put("currPage", page)
				.put("totalPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/** {dynamic_id}: the post as in the list, with its comments and praises. */
	static JSONObject detail(Call call) throws Exception {
		JSONObject post = visiblePost(call);
		if (post == null) {
			return call.user == null ? Call.noUser() : Call.fail("01", "该动态不存在");
		}
		JSONObject data = item(call.data, post, call.user);
		JSONArray comments = new JSONArray();
		for (int i = 0; i < post.getJSONArray("comments").length(); i++) {
			JSONObject comment = post.getJSONArray("comments").getJSONObject(i);
			JSONObject author = call.data.userById(comment.getInt("user_id"));
			JSONObject replyTo = call.data.userById(comment.optInt("reply_user_id"));
			comments.put(new JSONObject(comment.toString()).put("dynamic_id", post.getInt("id"))
					.put("user_name", author.getString("user_name")).put("head_image", author.optString("head_image"))
					.put("reply_user_name", replyTo == null ? "" : replyTo.getString("user_name")));
		}
		JSONArray praises = new JSONArray();
		for (int i = 0; i < post.getJSONArray("praised_by").length(); i++) {
			JSONObject user = call.data.userById(post.getJSONArray("praised_by").getInt(i));
			praises.put(new JSONObject().put("user_name", user.getString("user_name")).put("head_image", user.optString("head_image")));
		}
		return Call.ok("成功", data.put("comments", comments).put("praises", praises));
	}

	/**
	 * {content, leaders "3,7", send_range, work_y, work_x, work_address, images [{image_path}],
	 * device_type}: a report needs leaders, a share a range; each image must have been uploaded.
	 */
	static JSONObject add(Call call, String type) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		JSONObject params = call.json();
		if (params.optString("content").trim().isEmpty()) {
			return Call.fail("01", "请输入内容");
		}
		JSONArray leaders = new JSONArray();
		for (String id : params.optString("leaders").split(",")) {
			if (!id.trim().isEmpty()) {
				if (call.data.userById(Integer.parseInt(id.trim())) == null) {
					return Call.fail("01", "领导不存在");
				}
				leaders.put(Integer.parseInt(id.trim()));
			}
		}
		String range = params.optString("send_range");
		if (type.equals("1") && leaders.length() == 0) {
			return Call.fail("01", "请选择领导");
		}
		if (type.equals("2") && range.isEmpty()) {
			return Call.fail("01", "请选择发布范围");
		}
		JSONArray images = new JSONArray();
		JSONArray sent = params.optJSONArray("images");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			String key = sent.getJSONObject(i).getString("image_path");
			if (!Store.files.containsKey(key)) {
				return Call.fail("01", "图片未上传");
			}
			images.put(key);
		}
		int id = 1;
		for (JSONObject post : call.data.posts) {
			id = Math.max(id, post.getInt("id") + 1);
		}
		call.data.posts.add(new JSONObject().put("id", id).put("user_id", call.user.getInt("id")).put("type", type)
				.put("content", params.getString("content").trim()).put("leaders", leaders).put("send_range", range)
				.put("work_x", params.optString("work_x")).put("work_y", params.optString("work_y"))
				.put("work_address", params.optString("work_address")).put("images", images)
				.put("device_type", params.optString("device_type")).put("send_time", now())
				.put("praised_by", new JSONArray()).put("comments", new JSONArray()));
		return Call.ok(type.equals("1") ? "日报发送成功" : "分享成功");
	}

	/** {dynamic_id, content, reply_user_id (a reply to that user's comment)} */
	static JSONObject comment(Call call) throws Exception {
		JSONObject post = visiblePost(call);
		if (post == null) {
			return call.user == null ? Call.noUser() : Call.fail("01", "该动态不存在");
		}
		String content = call.json().optString("content").trim();
		if (content.isEmpty()) {
			return Call.fail("01", "请输入评论内容");
		}
		JSONArray comments = post.getJSONArray("comments");
		comments.put(new JSONObject().put("id", comments.length() + 1).put("user_id", call.user.getInt("id"))
				.put("content", content).put("reply_user_id", call.json().optInt("reply_user_id"))
				.put("comment_time", now()));
		return Call.ok("评论成功");
	}

	/** {dynamic_id}: the caller's praise added or taken back. */
	static JSONObject praise(Call call, boolean add) throws Exception {
		JSONObject post = visiblePost(call);
		if (post == null) {
			return call.user == null ? Call.noUser() : Call.fail("01", "该动态不存在");
		}
		JSONArray praisedBy = post.getJSONArray("praised_by");
		int at = indexOf(praisedBy, call.user.getInt("id"));
		if (add && at < 0) {
			praisedBy.put(call.user.getInt("id"));
		} else if (!add && at >= 0) {
			praisedBy.remove(at);
		}
		return Call.ok(add ? "点赞成功" : "已取消");
	}

	/**
	 * No body. The upload token, and the key prefix the app's uploads take (imageUrl for the
	 * feed's photos, headImageUrl for the avatar): the files are then served at files/KEY.
	 */
	static JSONObject uploadToken(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String prefix = call.user.getInt("id") + "_" + UUID.randomUUID().toString().replace("-", "");
		return Call.ok("成功", new JSONObject().put("token", "upload-token-" + UUID.randomUUID())
				.put("imageUrl", "wb/" + prefix + "_").put("headImageUrl", "head/" + prefix));
	}

	/** The WeiBoRiBao to-do: others' posts the user may see, sent after refreshTime. */
	static int newPosts(Store data, JSONObject user, String refreshTime) throws Exception {
		int num = 0;
		for (JSONObject post : data.posts) {
			if (post.getInt("user_id") != user.getInt("id") && visible(data, post, user)
					&& post.getString("send_time").compareTo(refreshTime) > 0) {
				num++;
			}
		}
		return num;
	}

	/** The author, the chosen leaders, and the range: the whole company or the author's department. */
	private static boolean visible(Store data, JSONObject post, JSONObject user) throws Exception {
		String range = post.optString("send_range");
		return post.getInt("user_id") == user.getInt("id") || indexOf(post.getJSONArray("leaders"), user.getInt("id")) >= 0
				|| range.contains("1") || range.contains("2")
				&& data.userById(post.getInt("user_id")).getInt("organ_id") == user.getInt("organ_id");
	}

	/** The filters of WeiBoPopManager; organ_report is the reports sent to the user as a leader. */
	private static boolean inCategory(JSONObject post, JSONObject user, String category) throws Exception {
		boolean report = post.getString("type").equals("1");
		boolean mine = post.getInt("user_id") == user.getInt("id");
		switch (category) {
			case "report": return report;
			case "mine_report": return report && mine;
			case "organ_report": return report && indexOf(post.getJSONArray("leaders"), user.getInt("id")) >= 0;
			case "share": return !report;
			case "mine_share": return !report && mine;
			default: return true;
		}
	}

	/** The post as the app's WorkWeiBo, images as URLs of the stored files. */
	private static JSONObject item(Store data, JSONObject post, JSONObject user) throws Exception {
		JSONObject author = data.userById(post.getInt("user_id"));
		JSONArray images = new JSONArray();
		for (int i = 0; i < post.getJSONArray("images").length(); i++) {
			images.put(KaoqinServer.baseUrl() + "files/" + post.getJSONArray("images").getString(i));
		}
		return new JSONObject().put("id", post.getInt("id")).put("user_id", author.getInt("id"))
				.put("user_name", author.getString("user_name")).put("head_image", author.optString("head_image"))
				.put("type", post.getString("type").equals("1") ? "日报" : "分享").put("content", post.getString("content"))
				.put("send_range", post.optString("send_range")).put("device_type", post.optString("device_type"))
				.put("send_time", post.getString("send_time")).put("work_address", post.optString("work_address"))
				.put("work_x", post.optString("work_x")).put("work_y", post.optString("work_y")).put("images", images)
				.put("praise_count", post.getJSONArray("praised_by").length())
				.put("comment_count", post.getJSONArray("comments").length())
				.put("has_praised", indexOf(post.getJSONArray("praised_by"), user.getInt("id")) >= 0 ? 1 : 0);
	}

	private static JSONObject visiblePost(Call call) throws Exception {
		if (call.user == null) {
			return null;
		}
		for (JSONObject post : call.data.posts) {
			if (post.getInt("id") == call.json().optInt("dynamic_id") && visible(call.data, post, call.user)) {
				return post;
			}
		}
		return null;
	}

	private static int indexOf(JSONArray ids, int id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return i;
			}
		}
		return -1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
