package com.zalvevia.kaoqin.main.view.datetime;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息: init(Activity) reads the display once; getHeight() answers 0 before that.
 */
public class ScreenInfo {
    private static int height;

    public static void init(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Only the height is kept. Until init runs it is 0, and a 0 screenheight leaves
        // WheelMain's wheels at their default text size.
        height = metric.heightPixels;
    }

    /** 屏幕高度(像素) */
    public static int getHeight() {
        return height;
    }
}
