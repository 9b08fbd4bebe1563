/*
 * Handles the daily off-duty alarm. It first arms the same alarm for the same minute tomorrow.
 * Then, on a weekday and only if the clock still shows the carried minute, it starts a repeating
 * vibration and shows a system-level reminder dialog whose close button stops the vibration. The
 * alarm is re-armed before the weekday check, so the daily chain carries on across weekends.
 */
package com.zalvevia.kaoqin.main.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class OffDutyAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String time_received = intent.getStringExtra("time");
		LogUtil.eLog("=======", "收到消息的时间＝＝＝"+time_received);
		// An alarm without the "time" extra does nothing and is not re-armed, which ends the daily
		// chain.
		if(!TextUtils.isEmpty(time_received)){
			Calendar calendar = Calendar.getInstance();
			String[] timeArray = time_received.split(":");
			
			// The next alarm is tomorrow at the carried minute. For example, "18:00" received on
			// the 5th gives 18:00:00.000 on the 6th.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			LogUtil.eLog("=======", "下一次的提醒时间＝＝＝"+calendar.getTime().toString());
			Intent offDutyIntent = new Intent(context, OffDutyAlarmReceiver.class);
			offDutyIntent.putExtra("time", time_received);
			// The intent matches the one that just fired, so the new alarm takes over the slot of
			// the old one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, offDutyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (Build.VERSION.SDK_INT >= 19) {
				manager.setExact( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
            	manager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), sender);
            }
			// The weekend test uses today, the day the alarm fired, not the day just scheduled.
			int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
				LogUtil.eLog("=======", "今天是周末不用上班啦啦啦");
			}else{
				 SimpleDateFormat formatter   =   new SimpleDateFormat("HH:mm", Locale.getDefault());
				 String now = formatter.format(Calendar.getInstance().getTime());
				 // The carried time must be zero-padded HH:mm to match. An alarm delivered in a
				 // later minute is skipped silently.
				 if(time_received.equals(now)){
				  final Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
				  // The pattern is off 500 ms, on 1500 ms, off 500 ms, on 1500 ms. Repeat index 2
				  // loops the last pair until cancel is called.
				  vibrator.vibrate(new long[]{500,1500,500,1500},2);
				  CommonTipsDialog dialog = new CommonTipsDialog(context);
				  dialog.setTitle("提示");
				  dialog.setMessage("晨星考勤下班打卡提醒");
				  dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
						
						@Override
						public void onCloseClick() {
							vibrator.cancel();
						}
					});  
				  // The system alert window type lets the dialog appear from a receiver context,
				  // which has no activity window.
				  dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  
				  dialog.show();
				 }
			}
		}
	}
	
}
