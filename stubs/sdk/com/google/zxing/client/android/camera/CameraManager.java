package com.google.zxing.client.android.camera;

/**
 * Stand-in for the zxing scanner's CameraManager: it only keeps whether the preview runs.
 */
public final class CameraManager {

    private boolean mPreviewing;

    public void startPreview() {
        mPreviewing = true;
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }
}
