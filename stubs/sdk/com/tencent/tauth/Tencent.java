package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK's Tencent: no QQ app is opened. shareToQzone keeps what it
 * was asked to send in lastQzoneParams (for tests) and reports success ({"ret": 0}) to the
 * listener at once, on the calling thread.
 */
public class Tencent {

    /** The parameters of the last Qzone share. */
    public static volatile Bundle lastQzoneParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneParams = params;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
    }
}
