package com.zalvevia.kaoqin.main.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Base of the face screens: the camera preview in the container the screen gives, switching
 * between the front and back camera, focus, taking a picture and sending it to the face service,
 * which registers it (requestType 1000) or verifies it (2000) for the user's authId. A picture the
 * service accepts reaches the screen through onTakenPicture; a registration leaves the model id
 * the service gave in face_gid.
 */
public class FaceBaseActivity extends BDLocationActivity implements SurfaceHolder.Callback {

	public interface OnHandleFaceListener {
		void onRegFailed(String message);

		void onVerifyFailed(String message);

		void onTakenPicture(File picFile);
	}

	/** 人脸模型id, given by the face service at registration */
	protected String face_gid;

	private SurfaceView mPreview;
	private boolean mSurfaceReady;
	private Camera mCamera;
	/**
	 * Starts with the front camera; switchCamera flips it.
	 */
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private String mAuthId;
	private int mRequestType;
	private OnHandleFaceListener mListener;

	/**
	 * Puts the camera preview into parent and opens the camera, the front one first.
	 */
	protected void initDetector(RelativeLayout parent, String authId, int requestType, OnHandleFaceListener listener) {
		mAuthId = authId;
		mRequestType = requestType;
		mListener = listener;
		mPreview = new SurfaceView(this);
		mPreview.getHolder().addCallback(this);
		// A new surface is not ready until surfaceCreated. Until then openCamera opens the camera
		// without a preview, and surfaceCreated starts it.
		mSurfaceReady = false;
		// Replaces anything already in parent, so calling again leaves a single preview.
		parent.removeAllViews();
		parent.addView(mPreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		openCamera();
	}

	protected void switchCamera() {
		mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		openCamera();
	}

	protected void camFocus() {
		if (mCamera != null) {
			// The focus result is not waited for.
			mCamera.autoFocus(null);
		}
	}

	/**
	 * The preview stops on the picture; the picture goes to the face service.
	 */
	protected void takePicture() {
		if (mCamera == null) {
			failed("未检测到可用摄像头或已被权限管理软件禁用,如禁用请打开后重试。");
			return;
		}
		// The camera stops its preview on the picture; reScan starts it again.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				sendPicture(data);
			}
		});
	}

	/** Starts the preview again after a picture, for another one. */
	protected void reScan() {
		startPreview();
	}

	private void openCamera() {
		// Only one camera can be open at a time, so the current one is released before opening the
		// other.
		releaseCamera();
		try {
			mCamera = Camera.open(cameraId(mFacing));
			// Rotates the preview 90 degrees for a portrait screen.
			mCamera.setDisplayOrientation(90);
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// With no camera or a refused permission, mCamera stays null and takePicture reports
			// it.
			mCamera = null;
		}
	}

	private static int cameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		// Falls back to camera 0 when no camera faces that way, for example a front camera asked
		// of a phone with only a back one.
		return 0;
	}

	/** Once the preview's surface exists. */
	private void startPreview() {
		if (mCamera != null && mSurfaceReady) {
			try {
				mCamera.setPreviewDisplay(mPreview.getHolder());
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Saves the picture under Consts.PATH and asks the face service about it. A camera that gives
	 * no JPEG data (an emulator's) leaves the preview as it shows.
	 */
	private void sendPicture(byte[] data) {
		try {
			if (data == null || data.length == 0) {
				// At least 1x1, since createBitmap rejects a zero size before the preview is laid
				// out.
				Bitmap frame = Bitmap.createBitmap(Math.max(1, mPreview.getWidth()), Math.max(1, mPreview.getHeight()),
						Bitmap.Config.RGB_565);
				mPreview.draw(new Canvas(frame));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
				data = out.toByteArray();
			}
			new File(Consts.PATH).mkdirs();
			// The millisecond time in the name gives each picture its own file.
			final File picFile = new File(Consts.PATH, "face_" + System.currentTimeMillis() + ".JPEG");
			FileOutputStream out = new FileOutputStream(picFile);
			out.write(data);
			out.close();
			FaceRequest request = new FaceRequest(this);
			// Any requestType other than 1000 verifies.
			request.setParameter("sst", mRequestType == 1000 ? "reg" : "verify");
			request.setParameter("auth_id", mAuthId);
			request.sendRequest(data, new RequestListener() {
				@Override
				public void onEvent(int eventType, android.os.Bundle params) {
				}

				@Override
				public void onBufferReceived(byte[] buffer) {
					try {
						JSONObject result = new JSONObject(new String(buffer, "utf-8"));
						// Both ret "0" and rst "success" are needed, or the request counts as
						// failed.
						if (!"0".equals(result.optString("ret")) || !"success".equals(result.optString("rst"))) {
							failed(mRequestType == 1000 ? "面容注册失败,请重试" : "面容验证失败,请重试");
						} else if (mRequestType == 1000) {
							face_gid = result.getString("gid");
							mListener.onTakenPicture(picFile);
						} else if (result.optBoolean("verf")) {
							mListener.onTakenPicture(picFile);
						} else {
							failed("面容验证未通过,请重试");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCompleted(SpeechError error) {
					// A null error means the request completed. The result itself came through
					// onBufferReceived.
					if (error != null) {
						failed(error.getPlainDescription(true));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			failed("拍照失败,请重试");
		}
	}

	/**
	 * Routes by request type: 1000 goes to onRegFailed, anything else to onVerifyFailed.
	 */
	private void failed(String message) {
		if (mRequestType == 1000) {
			mListener.onRegFailed(message);
		} else {
			mListener.onVerifyFailed(message);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// The preview stops with the surface, but the camera stays open until a switch or
		// onDestroy.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
