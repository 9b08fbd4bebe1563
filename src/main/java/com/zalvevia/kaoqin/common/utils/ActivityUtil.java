package com.zalvevia.kaoqin.common.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open screens so they can be closed together: on logout, on an expired session and
 * when the app exits.
 */
public class ActivityUtil {

	/**
	 * Holds the screens until they are removed or the list is cleared.
	 */
	private static List<Activity> activities = new LinkedList<Activity>();

	/**
	 * Screens that have already finished are dropped here, so the list only holds live ones.
	 */
	public static void addActivities(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			// Removing the same instance first means a screen added twice keeps a single entry, at
			// the end.
			if (a == activity || a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/**
	 * The live instance of the given screen, or null when none is open.
	 */
	public static Activity findActivity(Class<? extends Activity> cls) {
		for (Activity a : activities) {
			// Activity.isDestroyed needs API 17.
			if (a.getClass() == cls && !a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	// 关闭除当前页面以外的所有页面
	public static void closeActivitiesWithoutThis(Activity activity) {
		for (Activity a : activities) {
			if (a != activity && !a.isFinishing()) {
				a.finish();
			}
		}
		// Screens that were just finished leave the list at once, without waiting for their
		// onDestroy.
		activities.clear();
		activities.add(activity);
	}

	// 关闭所有页面并结束进程
	public static void exitApp() {
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
		// Every screen is finished before the process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
