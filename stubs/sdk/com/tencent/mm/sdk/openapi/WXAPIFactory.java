package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: the API it makes opens no WeChat app; sendReq keeps
 * the request in lastReq (for tests) and reports it sent.
 */
public class WXAPIFactory {

    /** The last request sent through any API made here. */
    public static volatile SendMessageToWX.Req lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
