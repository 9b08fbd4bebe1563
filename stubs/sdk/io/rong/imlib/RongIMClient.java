package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM library's RongIMClient: only the connect callback the app uses.
 */
public class RongIMClient {

    private RongIMClient() {
    }

    /**
     * What RongIM.connect calls, on the main thread, when the connection is made or refused.
     */
    public static abstract class ConnectCallback {

        public enum ErrorCode {
            TOKEN_INCORRECT
        }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
