package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent: no push channel is opened; it keeps whether push
 * is enabled and which service is to handle messages (getPushIntentServiceClass, for tests). A
 * message is delivered by starting that service with the message JSON in the extra "body", as
 * the real SDK does.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private boolean mEnabled;
    private Class<? extends UmengBaseIntentService> mPushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
        mEnabled = true;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
        mPushIntentServiceClass = clazz;
    }

    public Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
        return mPushIntentServiceClass;
    }
}
