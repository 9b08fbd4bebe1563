/*
 * Reschedules the two daily attendance reminders after a reboot, using the times saved in
 * preferences. For each of the on-duty and off-duty times that is present, it parses the hour and
 * minute. It then builds a broadcast to the matching alarm receiver that carries the time as
 * "HH:MM", and sets a wake-up alarm for that minute today or tomorrow. Each receiver re-arms its
 * own alarm every day, so this receiver only seeds the first alarm of each chain.
 */
package com.zalvevia.kaoqin.main.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvevia.kaoqin.common.utils.PreferencesUtil;

import java.util.Calendar;

@SuppressLint("NewApi")
public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Either key may be missing or empty, and that reminder is then simply not scheduled.
		String onDutyTime = PreferencesUtil.getString("on_time");
		String offDutyTime = PreferencesUtil.getString("off_time");
		
		PendingIntent sender;
		AlarmManager manager;
		Calendar alarmTime;
		
		if(!TextUtils.isEmpty(onDutyTime)){
			// The saved value must hold at least an hour and a minute separated by a colon, or the
			// indexing below throws. Any parts after the second, such as seconds, are dropped from
			// both the alarm and the extra.
			String[] timeArray = onDutyTime.split(":");
			
			Intent onDutyIntent = new Intent(context, OnDutyAlarmReceiver.class);
			onDutyIntent.putExtra("time", timeArray[0]+":"+timeArray[1]);
			sender = PendingIntent.getBroadcast(context, 0, onDutyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			
			manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmTime = Calendar.getInstance();
			
			alarmTime.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeArray[0]));
			alarmTime.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.set(Calendar.MILLISECOND, 0);
			// a time already past today is set for tomorrow
			if (alarmTime.getTimeInMillis() + 60 * 1000 <= System.currentTimeMillis()) {
				// The one-minute grace keeps a just-passed minute on today. Example: saved 08:30
				// and now 08:30:40 gives 08:31:00, which is later than now, so the alarm stays
				// today and fires at once. At 08:31:10 it moves to tomorrow.
				alarmTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			// From API 19 on, setExact keeps the alarm on the exact minute. This matters because
			// the receiver compares the current HH:mm with the carried time and shows nothing if
			// the alarm fires late.
			if (Build.VERSION.SDK_INT >= 19) {
				manager.setExact( AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
            } else {
            	manager.set(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis(), sender);
            } 
		}
		if(!TextUtils.isEmpty(offDutyTime)){
			String[] timeArray = offDutyTime.split(":");
			
			Intent offDutyIntent = new Intent(context, OffDutyAlarmReceiver.class);
			offDutyIntent.putExtra("time", timeArray[0]+":"+timeArray[1]);
			// This uses the same request code 0 as the on-duty alarm, but the target class
			// differs. The two PendingIntents therefore stay distinct, and neither alarm replaces
			// the other.
			sender = PendingIntent.getBroadcast(context, 0, offDutyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			
			manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmTime = Calendar.getInstance();
			
			alarmTime.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeArray[0]));
			alarmTime.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.set(Calendar.MILLISECOND, 0);
			// a time already past today is set for tomorrow
			if (alarmTime.getTimeInMillis() + 60 * 1000 <= System.currentTimeMillis()) {
				alarmTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (Build.VERSION.SDK_INT >= 19) {
				manager.setExact( AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
            } else {
            	manager.set(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis(), sender);
            } 
		}
	}
	
}
