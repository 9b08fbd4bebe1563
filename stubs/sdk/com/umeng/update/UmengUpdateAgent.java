package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: no update is ever offered, so the checks
 * do nothing and the dialog listener is never called.
 */
public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }
}
