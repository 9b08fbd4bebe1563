/*
 * Screen size in pixels, read from the display metrics of the given context's resources.
 */
package com.zalvevia.kaoqin.common.utils;

import android.content.Context;

public class ScreenUtil {

	// 屏幕宽度(像素)
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度(像素)
	public static int getHigh(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
