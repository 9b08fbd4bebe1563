/*
 * Sends operation log entries to the server's log endpoint. Each method builds a JSON array of
 * entries with module, content, operate type and time. It encrypts the array text with AppDesUtil
 * into a single "params" field and posts it through the shared HTTP client. Single events and
 * trial-use records go as one entry marked as background. Stored WorkLog rows go as a batch marked
 * as local and are removed from the local database once the post succeeds.
 */
package com.zalvevia.kaoqin.main.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.WorkLog;
import com.zalvevia.kaoqin.main.http.HRClient;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLogUtil {
	/**
	 * These are event codes for doPostlogSingle, each selecting a fixed module and content text.
	 */
	public static int TYPE_LOGIN_SUCCESS = 0x00;
	public static int TYPE_GO_CHECK = 0x01;
	public static int TYPE_CLICK_CHECK = 0x02;
	public static int TYPE_CHECK_SUCCESS = 0x03;
	public static int TYPE_EXIT = 0x04;
	public static void doPostlogSingle(Context ctx, int type, String time){
		try {
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			// A type outside 0 to 4 adds no module or content, but the entry still carries the
			// operate type and time.
			if (type == TYPE_LOGIN_SUCCESS) {
				object.put("operate_module", "登录");
				object.put("content", "登录成功");
			} else if (type == TYPE_GO_CHECK) {
				object.put("operate_module", "打卡");
				object.put("content", "点击进入打卡界面");
			} else if (type == TYPE_CLICK_CHECK) {
				object.put("operate_module", "打卡");
				object.put("content", "点击打卡按钮");
			} else if (type == TYPE_CHECK_SUCCESS) {
				object.put("operate_module", "打卡");
				object.put("content", "打卡成功");
			}else if(type == TYPE_EXIT){
				object.put("operate_module", "退出");
				object.put("content", "退出软件");
			}
			object.put("operate_type", "后台");
			object.put("operate_time", time);
			array.put(object);
			try {
				params.put("params", AppDesUtil.encode(array.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			} 			
			// Both response callbacks are empty, so a failed post is neither retried nor stored.
			HRClient.getClient(ctx).post(API.POST_DO_LOG, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			}); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** Uploads the local rows up to date; they are deleted once the server has taken them. */
	public static void postLocalLogs(final Context ctx, List<WorkLog> list, final String date) {
		try {
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();

			// An empty list posts an empty array, and a successful response still triggers the
			// delete.
			for (WorkLog worklog : list) {
				JSONObject object = new JSONObject();
				object.put("operate_module", worklog.operate_module);
				object.put("content", worklog.content);
				object.put("operate_type", "本地");
				object.put("operate_time", worklog.operate_time);
				array.put(object);
			}
			try {
				params.put("params", AppDesUtil.encode(array.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			HRClient.getClient(ctx).post(API.POST_DO_LOG, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The delete runs only on an HTTP success, so after a failed upload the rows
					// stay for a later attempt.
					HRDB.getInstance(ctx).deleteData(date);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records a trial-use event with the phone number as its content, in the same one-entry format
	 * and background type as doPostlogSingle.
	 */
	public static void postTemporary(Context ctx, String operatetime, String phone){
		try {
			RequestParams params = new RequestParams();
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("operate_module", "用户试用");
			object.put("content", phone);
			object.put("operate_type", "后台");
			object.put("operate_time", operatetime);
			array.put(object);
			try {
				params.put("params", AppDesUtil.encode(array.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			} 			
			HRClient.getClient(ctx).post(API.POST_DO_LOG, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			}); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
