package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek RequestListener: the reply of a FaceRequest.
 */
public interface RequestListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
