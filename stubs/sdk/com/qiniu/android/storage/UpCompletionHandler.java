package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Stand-in for the Qiniu SDK's UpCompletionHandler: told, on the main thread, how an upload ended.
 */
public interface UpCompletionHandler {

    /**
     * @param key      the key the upload was made with
     * @param info     the outcome
     * @param response the storage's JSON reply, or null when there is none
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
