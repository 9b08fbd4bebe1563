/*
 * Reads the app's own version name from PackageManager, returning "" instead of null when it is
 * unset or the package lookup fails.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	// 当前版本名,取不到时为""
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
