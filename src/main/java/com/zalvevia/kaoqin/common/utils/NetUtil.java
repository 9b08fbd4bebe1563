/*
 * Reads the active network through ConnectivityManager to report whether the device is online and
 * what type the network is, and opens the system wireless settings screen.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetUtil {

	// 是否有可用网络
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network can be active yet not connected, so both the null check and isConnected are
		// needed.
		return info != null && info.isConnected();
	}

	/**
	 * The type name of the active network, for example "WIFI" or "MOBILE"; "NONE" without one.
	 */
	public static String netType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return "NONE";
		}
		return info.getTypeName();
	}

	// 打开无线和网络设置
	public static void goWirelessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; both public checks rely on that.
		return manager.getActiveNetworkInfo();
	}
}
