package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek SpeechError: an error code and its description.
 */
public class SpeechError extends Exception {

    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(错误码:" + mCode + ")" : getMessage();
    }
}
