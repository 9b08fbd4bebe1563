package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu SDK's UploadOptions. The app always passes null, so it has no options.
 */
public final class UploadOptions {

    /**
     * Private, unlike the Qiniu SDK's public constructors, so only null can be passed.
     */
    private UploadOptions() {
    }
}
