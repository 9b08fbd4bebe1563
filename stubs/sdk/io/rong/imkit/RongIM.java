package io.rong.imkit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM kit's RongIM (the chat service): no chat server is reached. A
 * connect with a non-empty token succeeds, calling onSuccess with the token as the user id; an
 * empty or null token is refused with ErrorCode.TOKEN_INCORRECT. Either call is posted to the main
 * thread.
 */
public class RongIM {

    private RongIM() {
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }
}
