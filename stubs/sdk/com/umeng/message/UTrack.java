package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UTrack: clicks are not reported anywhere.
 */
public class UTrack {

    private static UTrack sInstance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage message) {
    }
}
