package com.zalvevia.kaoqin.main.util;

import android.app.Activity;
import android.content.Intent;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.main.activities.MainActivity;

/**
 * Opens and closes screens with the app's slide animations: a new screen slides in from the
 * right, a closed one slides out to the right.
 */
public class HRUtils {

	public static void openActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
		// Called right after startActivity so the slide applies to this transition.
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * The intent carries the extras; its target is set here.
	 */
	public static void openActivityWithData(Intent intent, Activity activity, Class<?> cls) {
		intent.setClass(activity, cls);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public static void openActivityAndClose(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
		// The activity is finished before the override, so the open slide, not the close slide,
		// plays for both.
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	public static void closeActivity(Activity activity) {
		activity.finish();
		// The reverse slide, called after finish, so closing mirrors opening.
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * The open MainActivity, or null when it is not running.
	 */
	public static MainActivity getMainActivity() {
		return (MainActivity) ActivityUtil.findActivity(MainActivity.class);
	}
}
