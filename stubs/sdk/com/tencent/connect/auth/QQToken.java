package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ open SDK's QQToken: the app id a share is made for.
 */
public class QQToken {

    private final String mAppId;

    QQToken(String appId) {
        mAppId = appId;
    }
}
