/*
 * Receives push messages from the Umeng service and parses the JSON "body" extra into a UMessage.
 * It records a click for that message, logs its fields, and passes it to PushMessageUtil.
 */
package com.zalvevia.kaoqin.main.util;

import android.content.Context;
import android.content.Intent;

import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	
	private static final String TAG = MyPushIntentService.class.getName();
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);   //必须调用父类方法
        try{
        	// A missing or malformed body throws; the catch logs the error and the message is
        	// dropped.
        	String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			UTrack.getInstance(context).trackMsgClick(msg);
			LogUtil.eLog(TAG, "message=" + message);
		    LogUtil.eLog(TAG, "custom=" + msg.custom);
		    LogUtil.eLog(TAG, "title=" + msg.title);
			LogUtil.eLog(TAG, "text=" + msg.text);	
	    	PushMessageUtil.handleMessage(context, msg);
        }catch (Exception e) {
			LogUtil.eLog(TAG, e.getMessage());
		}
    }
}
