/*
 * Lets a user try the app with a verified phone number: a code is requested through SMSSDK, typed
 * in or filled in automatically from the SMS inbox, then submitted back to SMSSDK. A successful
 * check starts a server chain in handleServerData: the phone is logged, then the app logs in as a
 * number picked at random from a resource array, the user is saved, and MainActivity opens. The
 * countdown thread and mHandler share TOTAL_SECOND to drive the resend button. The SMS observer
 * and the SMSSDK handler are registered in onCreate and released in onDestroy.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.util.StringUtil;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即体验
 */
public class TemporaryAccountActivity extends HRBaseActivity {
	/**
	 * REFRESH_BUTTON is a Handler message code, while the two REQUEST_CODE values tell server
	 * replies apart in handleServerData, so sharing the value 0 causes no clash.
	 */
	private static final int REFRESH_BUTTON = 0x00;
	private static final int REQUEST_CODE_SAVE = 0x00;
	private static final int REQUEST_CODE_LOGIN = 0x01;
	private static final String COUNTRY_CODE = "86";
	private EditText mPhone;
	private EditText mVerifyCode;
	private Button mGetVerifyCode;
	/**
	 * Countdown in seconds, decremented by the background thread in getVerifyCode and read by
	 * mHandler on the main thread.
	 */
	private int TOTAL_SECOND = 60;
	private SmsContent mSmsContent;
	
	/**
	 * The callback body is posted through runOnUiThread so that reading mPhone, showing toasts and
	 * starting the follow-up request all happen on the main thread.
	 */
	private EventHandler mEventHandler = new EventHandler() {
		public void afterEvent(final int event, final int result,
				final Object data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == SMSSDK.RESULT_COMPLETE) {
						// 回调完成
						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							// 提交验证码成功
							String phone = mPhone.getText().toString().trim();
							// Only a verified code reaches savePhone, which starts the
							// save-then-login chain handled in handleServerData.
							savePhone(phone);
						} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
							// 获取验证码成功
						} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
							// 返回支持发送验证码的国家列表
						}
					} else {
						((Throwable) data).printStackTrace();
						// On failure, data is cast to a Throwable. "验证码错误" is always shown, and
						// SMSSDK's network-error string follows only when the resource lookup
						// finds it (id > 0).
						int resId = R.getStringRes(TemporaryAccountActivity.this,
								"smssdk_network_error");
						Toast.makeText(TemporaryAccountActivity.this, "验证码错误",
								Toast.LENGTH_SHORT).show();
						if (resId > 0) {
							Toast.makeText(TemporaryAccountActivity.this, resId,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	};
	/**
	 * Runs on the main thread once per tick; for example, after the first second it shows
	 * "59s后重发", and when TOTAL_SECOND reaches 0 the button is re-enabled with its original label.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	if (msg.what == REFRESH_BUTTON) {
	    		if (TOTAL_SECOND == 0) {
	    			mGetVerifyCode.setEnabled(true);
					mGetVerifyCode.setText("获取验证码");
				} else {
					mGetVerifyCode.setText(TOTAL_SECOND+"s后重发");
				}
	    	}
	    }
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalvevia.kaoqin.R.layout.activity_temporary_account);
		initHeader("立即体验");
		
		mSmsContent = new SmsContent(new Handler());
		// 注册内容观察者
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, mSmsContent);
		// Both registrations are paired with the unregister calls in onDestroy.
		SMSSDK.registerEventHandler(mEventHandler); // 注册短信回调
		
		mPhone = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_temporary_phone);
		mVerifyCode = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_temporary_verify_code);
		mGetVerifyCode = (Button) findViewById(com.zalvevia.kaoqin.R.id.btn_temporary_verify_code);
		mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhone.getText().toString().trim();
				// A code is requested only when the number is non-empty and passes
				// StringUtil.isMobileNO.
				if (!TextUtils.isEmpty(phone) && StringUtil.isMobileNO(phone)) {
					getVerifyCode(phone);
					MessageUtil.showMsg(TemporaryAccountActivity.this, "验证码已发送");
				} else {
					MessageUtil.showMsg(TemporaryAccountActivity.this, "请输入正确的手机号");
				}
			}
		});
		
		findViewById(com.zalvevia.kaoqin.R.id.btn_temporary_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhone.getText().toString().trim();
				String code = mVerifyCode.getText().toString().trim();
				// An empty code is rejected locally; otherwise it is submitted with country code
				// 86, and the outcome returns to mEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
				if (TextUtils.isEmpty(code)) {
					MessageUtil.showMsg(TemporaryAccountActivity.this, "请输入验证码");
				} else {
					//验证码
					SMSSDK.submitVerificationCode(COUNTRY_CODE, phone, code);  
				}
			}
		});
	}
	
	/**
	 * Requests the SMS, disables the button and resets the countdown to 60. The thread then sleeps
	 * one second, decrements and messages mHandler until zero, which makes 60 messages in all.
	 */
	private void getVerifyCode(String phone) {
		// 请求验证码，其中country表示国家代码，phone表示手机号码
		SMSSDK.getVerificationCode(COUNTRY_CODE, phone);
		mGetVerifyCode.setEnabled(false);
		TOTAL_SECOND  = 60;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (TOTAL_SECOND > 0) {
					try {
						Thread.sleep(1000);
						TOTAL_SECOND--;
						//更新btn
						mHandler.sendEmptyMessage(REFRESH_BUTTON);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 保存账号记录
	 * 
	 * @param phone
	 */
	private void savePhone(String phone) {
		// Builds a one-entry log array (module, phone as content, type, formatted current time)
		// and posts it with REQUEST_CODE_SAVE and no progress text.
		try {
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("operate_module", "用户试用");
			object.put("content", phone);
			object.put("operate_type", "后台");
			object.put("operate_time", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
			array.put(object);
			postToServer(API.POST_DO_LOG, array, REQUEST_CODE_SAVE, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject,
			String classSimpleName, Boolean isSuccess, int requestCode) {
		// A reply counts as successful only if the transport succeeded and status_code is "00";
		// otherwise the server's message is shown, or handleException handles a transport failure.
		if (isSuccess) {
			try {
				if (jsonObject.getString("status_code").equals("00")) {
					switch (requestCode) {
					case REQUEST_CODE_SAVE:
						//随机获取phone
						String[] phones = getResources().getStringArray(com.zalvevia.kaoqin.R.array.phones);
						int length = phones.length;
						int random = new Random().nextInt(length);
						JSONObject object = new JSONObject();
						object.put("tenant_name", "zalvevia");
						object.put("mobile", phones[random]);
						object.put("device_id", Utils.getMacAddress(this));
						postToServer(API.LOGIN_URL, object, REQUEST_CODE_LOGIN, "正在提交信息...");
						break;
					case REQUEST_CODE_LOGIN:
						// The login reply's data becomes the global HRApp.mSysUser; optional
						// user_param keys override must_take_picture and work_type.
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONObject user_param = jsonObject.getJSONObject("user_param");
						try {
							HRApp.mSysUser = (SysUser) ParseJsonUtil.getObject(dataObject, SysUser.class);
							if (HRApp.mSysUser != null) {
								if (user_param.has("must_take_picture")) {
									HRApp.mSysUser.must_take_picture = user_param.getString("must_take_picture");
								}
								if (user_param.has("work_type")) {
									HRApp.mSysUser.work_type = user_param.getString("work_type");
								}
								// The user is saved to the "user" file before MainActivity opens,
								// and finish removes this screen from the back stack.
								FileUtil.saveObjectToFile(HRApp.mSysUser, Consts.USER_FILE_PATH(this), "user");
								Utils.startActivity(this, MainActivity.class);
								finish();
							} else {
								MessageUtil.showMsg(this, "登录失败,请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					MessageUtil.showMsg(this, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handleException(classSimpleName);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops SMS change callbacks and SMSSDK events once the screen is gone.
		getContentResolver().unregisterContentObserver(mSmsContent);
		SMSSDK.unregisterEventHandler(mEventHandler);
	}
	
	/**
	 * 解析短信内容，获取四位动态密码
	 * 
	 * 正则表达式：(?<![0-9])([0-9]{4})(?![0-9])
	 * 找出一个4位的数字，(?<![0-9]) 它前面不是数字，(?![0-9]) 它后面也不是数字。
	 * 
	 * @return 没有找到四位数字时，返回""
	 */
	private String getDynamicPassword(String str) {
		// Matches a run of exactly four digits. "code 1234, valid 5 minutes" yields "1234", while
		// "12345" yields no match because its digits border other digits.
		Pattern continuousNumberPattern = Pattern
				.compile("(?<![0-9])([0-9]{4})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		// Each match overwrites the previous one, so the last match wins: "1234 then 5678" returns
		// "5678".
		while (m.find()) {
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	// 接收短信的内容 ，实现ContentObserver的类
	class SmsContent extends ContentObserver {
		private Cursor   mCursor      = null;

		public SmsContent(Handler handler) {
			super(handler);
		}
		// 当有新的短信到来时，系统会主动调用这个方法
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Queries unread messages from one fixed sender address, newest first by _id; only the
			// first row is read.
			mCursor = getContentResolver().query(
					Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					" address=? and read=?", new String[] { "10690032980066", "0" },
					"_id desc");// 按id倒序
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					// A fresh cursor sits before the first row, so this single moveToNext lands on
					// the newest matching message.
					mCursor.moveToNext();
					int smsbodyColumn = mCursor.getColumnIndex("body");// 获取短信内容
					String smsBody = mCursor.getString(smsbodyColumn);
					//获取四位动态密码
					String mSmsVerifyCode = getDynamicPassword(smsBody);
					mVerifyCode.setText(mSmsVerifyCode);
				}
			}
			// The cursor is closed on every change notification, whether or not it had rows.
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
}
