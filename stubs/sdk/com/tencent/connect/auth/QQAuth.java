package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the Tencent QQ open SDK's QQAuth: holds the app's token; nobody logs in.
 */
public class QQAuth {

    private final QQToken mToken;

    private QQAuth(String appId) {
        mToken = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
