/*
 * Opens the screen that a push notification points to. If a task of the app package is running, it
 * routes at once. If no enterprise is saved, it opens the login screen instead. Otherwise it
 * decrypts the saved enterprise and mobile, logs in again in the background with the device id and
 * push registration id, saves the returned user to a file, and only then routes. Both the direct
 * path and the post-login path pick the screen from the push key through toActivity.
 */
package com.zalvevia.kaoqin.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DesUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.GatherPointActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.QueryLeaveActivity;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.http.HRClient;
import com.umeng.message.UmengRegistrar;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HandlePushUtil {
	public static void handlePush(final Context context, final String message){
		// Both values are stored encrypted and are decrypted only on the re-login path.
		String enterprise = PreferencesUtil.getString("ep");
		String mobile = PreferencesUtil.getString("mn");
		final String deviceid = Utils.getDeviceId(context);
		// A running app skips the re-login and routes straight away.
		if(isAppRunning(context)){
			LogUtil.eLog("HandlePushUtil", "HandlePushUtil=====直接跳转");
			toActivity(message, context);
		}else if(TextUtils.isEmpty(enterprise)){
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			LogUtil.eLog("HandlePushUtil", "HandlePushUtil=====Login");
			try {
				// If decryption fails, the outer catch takes it and no request is sent.
				enterprise = DesUtil.decrypt(enterprise, "DES_KEY_PLACEHOLDER");
				mobile = DesUtil.decrypt(mobile, "DES_KEY_PLACEHOLDER");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("tenant_name", enterprise);
				jsonObject.put("mobile", mobile);
				jsonObject.put("device_id", deviceid);
				final String device_token = UmengRegistrar.getRegistrationId(context);
				jsonObject.put("device_token", device_token);
				jsonObject.put("device_type", "ANDROID");
				RequestParams params = new RequestParams();
				params.put("params", jsonObject.toString());
				HRClient.getClient(context).post(API.LOGIN_URL, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Any code other than "00" shows the server's message, and no screen
							// opens.
							if (response.getString("status_code").equals("00")) {
								JSONObject object = response.getJSONObject("data");
								SysUser sysUser = (SysUser) ParseJsonUtil.getObject(object, SysUser.class);
								FileUtil.saveObjectToFile(sysUser, Consts.USER_FILE_PATH(context), "user");
								LogUtil.eLog("HandlePushUtil", "HandlePushUtil=====登录后跳转");
								toActivity(message, context);
							} else {
								// This local variable holds the server's text and shadows the push
								// key of the same name.
								String message = response.getString("message");
								MessageUtil.showMsg(context, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}					
	}

	private static boolean isAppRunning(Context context){
		boolean isAppRunning = false;
		String MY_PKG_NAME = "com.zalvevia.kaoqin"; 
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks. The first task with the package as its top or base activity ends
		// the loop.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {   
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || 
					info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {    
				isAppRunning = true;     
				// find it, break    
				LogUtil.eLog("HandlePushUtil",info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());  
				break;      
			}
		}

		return isAppRunning;
	}

	private static void toActivity(String message, Context context){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each known key picks its target screen. For example, "qingjia_shenpi" opens the main
		// screen with tab index 3.
		if (message.equals("qingjia")) {
			intent.setClass(context, QueryLeaveActivity.class);
		}else if(message.equals("qingjia_shenpi")||message.equals("qingjia_shenpi_chaosong")){
			intent.setClass(context, MainActivity.class);
			intent.putExtra("tabindex", 0x03);
		}else if(message.equals("gonggaotongzhi")){
			intent.setClass(context, BulletinBoardActivity.class);
		}else if(message.equals("renwucaiji")){
			intent.setClass(context, GatherPointActivity.class);
		}
		// NEW_TASK is needed because the context here may be a service or receiver rather than an
		// activity.
		context.startActivity(intent);
	}
}
