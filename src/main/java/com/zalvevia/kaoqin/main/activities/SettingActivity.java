/*
 * Settings screen for the punch vibration and sound toggles and for the on-duty and off-duty
 * reminder alarms. Each toggle flips a static flag in HRApp and stores "on" or "off" under the
 * vibrator or audio key. Tapping a reminder row calls setDutyTime, which stores that row's
 * receiver Intent in duty_intent and offers two choices. "No reminder" removes the saved time and
 * cancels the alarm. "Set time" leads to setTime, which schedules a wake-up alarm for that Intent
 * and saves the time as HH:mm under on_time or off_time.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.receiver.OffDutyAlarmReceiver;
import com.zalvevia.kaoqin.main.receiver.OnDutyAlarmReceiver;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.Calendar;

public class SettingActivity extends HRBaseActivity implements View.OnClickListener {
	private static final String TITLE = "设置";
	private CheckBox mVibrator, mAudio;
	
	private TextView mOnDutyTime;
	private TextView mOffDutyTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initHeader(TITLE);
		initViews();
	}

	private void initViews() {
		mVibrator = (CheckBox) findViewById(R.id.cb_setting_vibrator);
		mVibrator.setOnClickListener(this);
		mAudio = (CheckBox) findViewById(R.id.cb_setting_audio);
		mAudio.setOnClickListener(this);

		findViewById(R.id.setting_onduty_layout).setOnClickListener(this);
		findViewById(R.id.setting_offduty_layout).setOnClickListener(this);

		mOnDutyTime = (TextView) findViewById(R.id.setting_onduty_time);
		mOffDutyTime = (TextView) findViewById(R.id.setting_offduty_time);

		// The check boxes start from the HRApp flags; onClick flips the flags rather than reading
		// the boxes, so it relies on the two agreeing from here.
		if (HRApp.isVibrator) {
			mVibrator.setChecked(true);
		} else {
			mVibrator.setChecked(false);
		}

		if (HRApp.isAudio) {
			mAudio.setChecked(true);
		} else {
			mAudio.setChecked(false);
		}
		
		// A missing or empty stored time is shown as the no-reminder label.
		String onDutyTime = PreferencesUtil.getString("on_time");
		String offDutyTime = PreferencesUtil.getString("off_time");

		mOnDutyTime.setText(TextUtils.isEmpty(onDutyTime) ? "不提醒" : onDutyTime);
		mOffDutyTime.setText(TextUtils.isEmpty(offDutyTime) ? "不提醒" : offDutyTime);
		
		findViewById(R.id.setting_message_notify).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cb_setting_vibrator:
			if (HRApp.isVibrator) {
				HRApp.isVibrator = false;
				PreferencesUtil.setValue("vibrator", "off");
				MessageUtil.showMsg(this, "打卡震动关");
			} else {
				HRApp.isVibrator = true;
				PreferencesUtil.setValue("vibrator", "on");
				MessageUtil.showMsg(this, "打卡震动开");
			}
			break;

		case R.id.cb_setting_audio:
			if (HRApp.isAudio) {
				HRApp.isAudio = false;
				PreferencesUtil.setValue("audio", "off");
				MessageUtil.showMsg(this, "打卡声音关");
			} else {
				HRApp.isAudio = true;
				PreferencesUtil.setValue("audio", "on");
				MessageUtil.showMsg(this, "打卡声音开");
			}
			break;

		case R.id.setting_onduty_layout:
			setDutyTime(0);
			break;

		case R.id.setting_offduty_layout:
			setDutyTime(1);
			break;

		case R.id.setting_message_notify:
			HRUtils.openActivity(this, SettingMessageActivity.class);
			break;
		}
	}

	/**
	 * setDutyTime sets this before either dialog button can run, and the cancel and schedule
	 * callbacks read it later; each tap replaces it, so it refers to the receiver of the row
	 * tapped last.
	 */
	private Intent duty_intent = null;

	private void setDutyTime(final int workStatus) {
		String message = "";
		// workStatus 0 is on duty and 1 is off duty; each has its own receiver class, so the two
		// alarms are scheduled and cancelled separately.
		if (workStatus == 0) {
			message = "上班打卡时间提醒";
			duty_intent = new Intent(SettingActivity.this,
					OnDutyAlarmReceiver.class);
		} else if (workStatus == 1) {
			message = "下班打卡时间提醒";
			duty_intent = new Intent(SettingActivity.this,
					OffDutyAlarmReceiver.class);
		}

		final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("不提醒", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (workStatus == 0) {
							mOnDutyTime.setText("不提醒");
							PreferencesUtil.removeKey("on_time");
						} else if (workStatus == 1) {
							mOffDutyTime.setText("不提醒");
							PreferencesUtil.removeKey("off_time");
						}
						// This PendingIntent uses the same receiver Intent and request code 0 as
						// setTime, which lets the cancel reach the alarm scheduled there;
						// PendingIntent matching ignores extras, so the time extra makes no
						// difference.
						am.cancel(PendingIntent.getBroadcast(SettingActivity.this, 0, duty_intent, PendingIntent.FLAG_CANCEL_CURRENT));
					}
				})
				.setNegativeButton("设置时间", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setTime(workStatus, am);
					}
				}).create().show();
	}

	@SuppressLint("NewApi")
	private void setTime(final int workStatus, final AlarmManager manager) {
		// The picker opens at the current hour and minute, in 24-hour mode.
		Calendar calendar = Calendar.getInstance();
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = calendar.get(Calendar.MINUTE);

		TimePickerDialog timePicker = new TimePickerDialog(SettingActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					// 防止重复回调
					int callCount = 0;

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// callCount lets only the first onTimeSet call through, so a repeated
						// callback cannot schedule or save twice.
						if (callCount == 0) {
							// The alarm is set for the chosen time today, or tomorrow if that minute
							// has already passed.
							Calendar alarmTime = Calendar.getInstance();
							alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
							alarmTime.set(Calendar.MINUTE, minute);
							alarmTime.set(Calendar.SECOND, 0);
							alarmTime.set(Calendar.MILLISECOND, 0);
							// There is one minute of grace: at 09:00:30, choosing 09:00 gives
							// 09:00:00 plus 60 s, which is 09:01:00 and later than now, so the
							// alarm stays today; choosing 08:59 gives exactly 09:00:00, which is
							// not later, so it moves to tomorrow.
							if (alarmTime.getTimeInMillis() + 60 * 1000 <= System.currentTimeMillis()) {
								alarmTime.add(Calendar.DAY_OF_MONTH, 1);
							}
							// Hour and minute are padded to two digits, so 7 and 5 become 07:05;
							// this one string is sent as the time extra, shown and saved.
							String time = Utils.LeftPad_Tow_Zero(hourOfDay)
									+ ":" + Utils.LeftPad_Tow_Zero(minute);
							duty_intent.putExtra("time", time);
							// From KitKat onward, set() may deliver late, so setExact is used
							// there to fire at the chosen minute.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
								// receiver, so the alarm carries the new time extra.
								manager.setExact(AlarmManager.RTC_WAKEUP,
										alarmTime.getTimeInMillis(),
										PendingIntent.getBroadcast(
												SettingActivity.this,
												0,
												duty_intent,
												PendingIntent.FLAG_CANCEL_CURRENT));
							} else {
								manager.set(AlarmManager.RTC_WAKEUP,
										alarmTime.getTimeInMillis(),
										PendingIntent.getBroadcast(
												SettingActivity.this, 0,
												duty_intent,
												PendingIntent.FLAG_CANCEL_CURRENT));
							}
							if (workStatus == 0) {
								mOnDutyTime.setText(time);
								MessageUtil.showMsg(SettingActivity.this,
										"上班打卡时间提醒为每天：" + time);
								PreferencesUtil.setValue("on_time", time);
							} else if (workStatus == 1) {
								mOffDutyTime.setText(time);
								MessageUtil.showMsg(SettingActivity.this,
										"下班打卡时间提醒为每天：" + time);
								PreferencesUtil.setValue("off_time", time);
							}
							callCount++;
						}
					}
				}, curHour, curMinute, true);
		timePicker.show();
	}

}
