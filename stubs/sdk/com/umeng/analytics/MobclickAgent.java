package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is reported anywhere. The online
 * parameters come from system properties: getConfigParams(ctx, key) answers the property
 * "kaoqin.umeng.&lt;key&gt;", or "" when it is not set, as the real SDK answers for an unknown key.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("kaoqin.umeng." + key, "");
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }
}
