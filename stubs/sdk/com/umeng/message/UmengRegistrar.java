package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the Umeng push SDK's UmengRegistrar: the device token is 44 hex digits made once
 * per app install and kept in the app's SharedPreferences file "umeng_push" (key
 * "device_token").
 */
public class UmengRegistrar {

    private static final String PREFS = "umeng_push";
    private static final String KEY = "device_token";

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY, null);
        if (token == null) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            prefs.edit().putString(KEY, token).commit();
        }
        return token;
    }
}
