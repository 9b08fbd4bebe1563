package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu SDK's ResponseInfo: the outcome of an upload. statusCode is the HTTP
 * status, or as in the real SDK -1 when the request failed on the way (network error), -3 when the
 * file could not be read (invalid file) and -4 when it could not be made (invalid argument: no
 * upload address set); error says why, null on success.
 */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
