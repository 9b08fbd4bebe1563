/*
 * Turns an incoming push message into a system notification whose tap opens the screen that
 * matches the message's custom value. handleMessage builds a sounding, auto-cancelling
 * notification, compares msg.custom with each entry of keys to choose a notification id and target
 * activity, asks the main activity to refresh through refreshMessage, and then posts the
 * notification. mHandler is shared static state bound to the main looper; handleMessage creates
 * it, so it must run before refreshMessage. Reusing an id means a new message of one type replaces
 * the earlier notification of that type.
 */
package com.zalvevia.kaoqin.main.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.activities.AttendanceApproveActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckActivity;
import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.GatherPointActivity;
import com.zalvevia.kaoqin.main.activities.LeaveApproveActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.QueryLeaveActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementApproveActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoActivity;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;

public class PushMessageUtil {
	/**
	 * These ids double as notification ids, and id i belongs to keys[i-1]; for example keys[4],
	 * "QingJiaShenPi", yields id 5.
	 */
	private static final int MSG_TYPE_WBRB = 1;// 微博日报
	private static final int MSG_TYPE_KQHD = 2;// 考勤核对
	private static final int MSG_TYPE_KQSP = 3;// 考勤审批
	private static final int MSG_TYPE_WDQJ = 4;// 我的请假
	private static final int MSG_TYPE_QJSP = 5;// 请假审批
	private static final int MSG_TYPE_FYBX = 6;// 费用报销
	private static final int MSG_TYPE_FYSP = 7;// 费用审批
	private static final int MSG_TYPE_GGTZ = 8;// 公告通知
	private static final int MSG_TYPE_WZCJ = 9;// 位置采集
	/**
	 * The order must stay aligned with the MSG_TYPE_ ids, because handleMessage pairs index and id
	 * by position.
	 */
	private static final String[] keys = { "WeiBoRiBao", "KaoQinHeDui",
			"KaoQinShenPi", "WoDeQingJia", "QingJiaShenPi", "FeiYongBaoXiao",
			"FeiYongShenPi", "GongGaoTongZhi", "WeiZhiCaiJi" };

	// 只有当mHandler是与当前APP的主线程绑定的时候，Runnable里面的代码才会在主线程中执行
	private static Handler mHandler;

	public static void handleMessage(Context context, UMessage msg) {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}

		// If no key matches, the id stays 1, the same as MSG_TYPE_WBRB, so such a message replaces
		// a WeiBoRiBao notification.
		int mNotificationId = 1;
		int smallIconId;
		// Devices below API 21 get the plain icon and newer ones the transparent icon; the same
		// split is repeated after the notification is built.
		if (Build.VERSION.SDK_INT < 21) {
			smallIconId = R.drawable.notification_small_icon;
		} else {
			smallIconId = R.drawable.notification_small_trans_icon;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setSmallIcon(smallIconId).setContentTitle(msg.title)
				.setContentText(msg.text);
		
		// The intent receives a target class only inside a matching branch; otherwise it is posted
		// with no component.
		Intent resultIntent = new Intent();
		// Every matching branch also calls refreshMessage, so the main activity's message view is
		// updated even before the user taps.
		if (msg.custom.equals(keys[0])) {
			mNotificationId = MSG_TYPE_WBRB;
			resultIntent.setClass(context, WeiBoActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[1])) {
			mNotificationId = MSG_TYPE_KQHD;
			resultIntent.setClass(context, AttendanceCheckActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[2])) {
			mNotificationId = MSG_TYPE_KQSP;
			resultIntent.setClass(context, AttendanceApproveActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[3])) {
			mNotificationId = MSG_TYPE_WDQJ;
			resultIntent.setClass(context, QueryLeaveActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[4])) {
			mNotificationId = MSG_TYPE_QJSP;
			resultIntent.setClass(context, LeaveApproveActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[5])) {
			mNotificationId = MSG_TYPE_FYBX;
			resultIntent.setClass(context, TripReimbursementActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[6])) {
			mNotificationId = MSG_TYPE_FYSP;
			resultIntent.setClass(context,
					TripReimbursementApproveActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[7])) {
			mNotificationId = MSG_TYPE_GGTZ;
			resultIntent.setClass(context, BulletinBoardActivity.class);
			refreshMessage();
		} else if (msg.custom.equals(keys[8])) {
			mNotificationId = MSG_TYPE_WZCJ;
			resultIntent.setClass(context, GatherPointActivity.class);
			refreshMessage();
		}

		// 因为这里有可能创建多个PendingIntent,（点击不同的notification），
		// 但是我们只需要取其中一个，所以只要requestCode相等（都是为0），
		// 第一个创建了，后面创建时直接使用之前创建的就好了（这样就不会重复创建了，），
		// 但是Intent里面的参数也会相应覆盖原来的
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Because the request code is 0 and FLAG_UPDATE_CURRENT is set, all notifications share
		// one PendingIntent, and the latest target overwrites earlier ones.
		mBuilder.setContentIntent(resultPendingIntent);

		// 得到通知
		Notification notification = mBuilder.getNotification();

		// 设置通知栏透明
		if (Build.VERSION.SDK_INT < 21) {
			notification.icon = R.drawable.notification_small_icon;
		} else {
			try {
				notification.icon = R.drawable.notification_small_trans_icon;
				// On API 21 and above, the notification's "color" field is set by reflection to
				// the app's background color; any failure is printed and ignored, so the
				// notification is still posted.
				Field field = notification.getClass().getDeclaredField("color");
				field.setAccessible(true);
				field.set(notification, context.getResources().getColor(
						R.color.notification_back_color));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notifying with an existing id replaces that notification rather than adding a new one.
		mNotifyMgr.notify(mNotificationId, notification);
	}

	/**
	 * Does nothing when HRUtils returns no main activity; otherwise refreshMessage(true) is posted
	 * so it runs on the main thread whatever thread handled the push.
	 */
	private static void refreshMessage() {
		final MainActivity activity = HRUtils.getMainActivity();
		if (activity != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.refreshMessage(true);
				}
			});
		}
	}
}
