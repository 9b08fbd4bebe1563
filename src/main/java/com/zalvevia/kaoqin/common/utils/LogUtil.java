/*
 * Thin wrappers over Android Log; String.valueOf turns a null message into the text "null".
 */
package com.zalvevia.kaoqin.common.utils;

import android.util.Log;

public class LogUtil {

	public static void eLog(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showLog(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
