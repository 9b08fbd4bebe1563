/*
 * Shows a short Toast with the given text in the given context.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

	// 短时间提示
	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
