package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek face service (FaceRequest, the cloud face registration and
 * verification). Parameters "sst" ("reg" or "verify") and "auth_id" (the user's id at the
 * service). A picture without data holds no face: error 11700. Otherwise a registration answers
 * {"ret":"0","rst":"success","sst":"reg","gid":...} with a new model id, and a verification
 * {"ret":"0","rst":"success","sst":"verify","verf":true}: the stand-in cannot tell faces apart.
 * The reply (UTF-8 JSON in onBufferReceived, then onCompleted) comes on the main thread.
 */
public class FaceRequest {

    private static int sModels;

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FaceRequest(Context context) {
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public int sendRequest(final byte[] picture, final RequestListener listener) {
        final String sst = mParams.get("sst");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (picture == null || picture.length == 0) {
                    listener.onCompleted(new SpeechError(11700, "未检测到人脸"));
                    return;
                }
                String reply = "reg".equals(sst)
                        ? "{\"ret\":\"0\",\"rst\":\"success\",\"sst\":\"reg\",\"gid\":\"wfr" + mParams.get("auth_id") + "m" + (++sModels) + "\"}"
                        : "{\"ret\":\"0\",\"rst\":\"success\",\"sst\":\"verify\",\"verf\":true}";
                listener.onBufferReceived(reply.getBytes(java.nio.charset.Charset.forName("UTF-8")));
                listener.onCompleted(null);
            }
        });
        return 0;
    }
}
