package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek SpeechUtility (the SDK's set-up with the app id): nothing to set up.
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
