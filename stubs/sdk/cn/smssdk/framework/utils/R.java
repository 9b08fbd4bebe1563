package cn.smssdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for the SMSSDK framework's R helper: looks a resource up by name in the app's own
 * resources.
 */
public class R {

    /**
     * The id of the app's string resource with that name, or 0 when there is none.
     */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
