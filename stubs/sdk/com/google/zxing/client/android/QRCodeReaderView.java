package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Stand-in for the zxing-based QRCodeReaderView (the camera scanner): a plain view with no camera.
 * A scanned text is fed to it with decoded(text), as the decoder would give it; it reaches the
 * listener only while the preview runs (getCameraManager().startPreview()).
 */
public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /** Called when the camera cannot be opened. */
    public interface HandleException {
        void handleException();
    }

    private final CameraManager mCameraManager = new CameraManager();
    private OnQRCodeReadListener mListener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    /**
     * The handler is dropped; with no camera here, nothing fails to open.
     */
    public void setHandleException(HandleException handleException) {
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    /** The camera read this text: the listener hears it while the preview runs. */
    public void decoded(String text) {
        if (mListener != null && mCameraManager.isPreviewing()) {
            mListener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
