/*
 * Small device and text helpers: Wi-Fi MAC and IMEI lookup, starting a screen, two-digit padding,
 * an e-mail check and whitespace removal.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

public class Utils {

	/**
	 * The Wi-Fi MAC address, used by the app as the device id; "" when Wi-Fi gives no connection
	 * info.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	// 设备IMEI
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	// 打开页面,调用者自己关闭当前页面
	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	// 不足两位时左补0,例如 5 得到 "05"
	public static String LeftPad_Tow_Zero(int num) {
		// Only 0 to 9 get a leading zero; 12 stays "12" and -5 stays "-5".
		return num < 10 && num >= 0 ? "0" + num : String.valueOf(num);
	}

	public static boolean isEmailValid(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	// 去掉空格、制表符和换行
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s*|\t|\r|\n", "");
	}
}
