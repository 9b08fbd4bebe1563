/*
 * Every getter and setter works on the one static SharedPreferences that init sets, so any call
 * made before init fails on a null field.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences; HRApp calls init before any screen runs.
 */
public class PreferencesUtil {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	// 未保存时返回""
	public static String getString(String key) {
		return preferences.getString(key, "");
	}

	// 未保存时返回-1
	public static int getInt(String key) {
		return getInt(key, -1);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void setValue(String key, String value) {
		// commit writes synchronously before it returns, so a value set here is stored by the time
		// the call ends.
		preferences.edit().putString(key, value).commit();
	}

	public static void setValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static void removeKey(String key) {
		preferences.edit().remove(key).commit();
	}

	public static void clearAll() {
		// Removes every key in the default preferences, not only those this class wrote.
		preferences.edit().clear().commit();
	}
}
