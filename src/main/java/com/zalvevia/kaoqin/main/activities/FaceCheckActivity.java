/*
 * Runs face-based attendance. On start it fetches the user's face registration state, then shows
 * either an error panel with an optional registration link or the camera detector. In registration
 * mode (requestType 1000) the photo goes through a Qiniu upload token, an upload, a server notice
 * of the image key and a fresh face-info fetch. In check-in mode (2000) location fixes are matched
 * against work points fetched from the server, the photo triggers a check record, then the photo
 * is posted with the returned data_id and a success dialog appears. Every server reply arrives in
 * handleServerData and is sorted by request code.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.base.FaceBaseActivity;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.WorkPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceCheckActivity extends FaceBaseActivity implements View.OnClickListener,
		FaceBaseActivity.OnHandleFaceListener {
	/**
	 * Each request code tags one call so handleServerData can tell which reply it is handling, so
	 * the values must stay distinct.
	 */
	private static final int REQUEST_CODE_FACE_INFO = 0;
	private static final int REQUEST_CODE_UPLOAD_TOKEN = 1;
	private static final int REQUEST_CODE_UPLOAD_IMAGE = 2;
	private static final int REQUEST_CODE_CHECK_POINTS = 3;
	private static final int REQUEST_CODE_COMMIT_DATA = 4;
	private static final int REQUEST_CODE_COMMIT_IMAGE = 5;

	/**
	 * Filled by the check-points reply and read by calculateDistance on each location fix; while
	 * it is empty, every fix leaves point_id at -1.
	 */
	private ArrayList<WorkPoint> points = new ArrayList<WorkPoint>();

	private TextView mErrorTips;
	private TextView mAuthentication;
	private LinearLayout mErrorLayout;
	private RelativeLayout mScanLayout;
	private RelativeLayout mScanParent;
	private Button mBtnTakePicture;
	private Button mBtnFocus;
	private Button mBtnSwitchCam;

	/**
	 * Taken from the face-info reply and handed to initDetector.
	 */
	private String mAuthId;
	/**
	 * 1000 means registration and 2000 means check-in, chosen from face_auth_status; until then it
	 * is 0 and onTakenPicture ignores the photo.
	 */
	private int requestType;
	/**
	 * -1 means no work point is within range.
	 */
	private int point_id;
	private double distance;
	private String work_time;
	/**
	 * The last captured photo, used by uploadImage or commitImage and deleted once the success
	 * dialog is shown.
	 */
	private File mPicFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_check);
		initHeader("人脸识别");
		initViews();
		// Starts the whole chain; every other request follows from this reply.
		postParams(API.GET_FACE_INFO, null, REQUEST_CODE_FACE_INFO, null);
	}

	private void initViews() {
		mErrorTips = (TextView) findViewById(R.id.tv_error_tips);
		mAuthentication = (TextView) findViewById(R.id.tv_face_authentication);
		mErrorLayout = (LinearLayout) findViewById(R.id.ll_face_error_layout);
		mScanLayout = (RelativeLayout) findViewById(R.id.rl_face_scan_layout);
		mScanParent = (RelativeLayout) findViewById(R.id.rl_face_scan_parent);
		mBtnTakePicture = (Button) findViewById(R.id.btn_face_take_picture);
		mBtnFocus = (Button) findViewById(R.id.btn_face_camera_focus);
		mBtnSwitchCam = (Button) findViewById(R.id.btn_face_camera_switch);

		mAuthentication.setOnClickListener(this);
		mBtnTakePicture.setOnClickListener(this);
		mBtnFocus.setOnClickListener(this);
		mBtnSwitchCam.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The link is only visible in the error panel with a registration prompt, and those
			// paths set requestType to 1000 first.
			case R.id.tv_face_authentication:
				showScanLayout();
				initDetector(mScanParent, mAuthId, requestType, this);
				break;
			case R.id.btn_face_camera_switch:
				switchCamera();
				break;
			case R.id.btn_face_take_picture:
				// Clickable stays off until a failure turns it back on, so a second capture cannot
				// start another upload while one is running.
				mBtnTakePicture.setClickable(false);
				takePicture();
				break;
			case R.id.btn_face_camera_focus:
				camFocus();
				break;
			default:
				break;
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			try {
				// "00" is the only success code; any other code shows the server message,
				// re-enables capture and rescans.
				if (jsonObject.getString("status_code").equals("00")) {
					switch (requestCode) {
						case REQUEST_CODE_FACE_INFO:
							JSONObject dataObject = jsonObject.getJSONObject("data");
							mAuthId = dataObject.getString("face_auth_id");
							// A missing face_auth_status means the user has never registered.
							if (dataObject.has("face_auth_status")) {
								// A non-numeric status throws and is caught below; values other
								// than 0, 1 and 2 leave the screen as it is.
								int face_auth_status = Integer.parseInt(dataObject.getString("face_auth_status"));
								switch (face_auth_status) {
									case 0://0:人脸认证中;
										showErrorLayout("您的面容注册正在等待审核，请稍等。", null);
										break;
									case 1://1:人脸认证成功;
										// Location and work points are requested before the
										// detector starts, so that point_id can be known by the
										// time a photo is taken.
										startMyLocation();
										getWorkPoints();
										showScanLayout();
										requestType = 2000;
										initDetector(mScanParent, mAuthId, requestType, this);
										break;
									case 2://2:注册失败;
										showErrorLayout("您的面容注册未通过审核，请重新注册。", "重新注册");
										requestType = 1000;
										break;
								}
							} else {
								showErrorLayout("您还没有进行面容注册，请先注册。", "立即注册");
								requestType = 1000;
							}
							break;
						case REQUEST_CODE_UPLOAD_TOKEN:
							JSONObject imageInfo = jsonObject.getJSONObject("data");
							String faceImageURL = imageInfo.getString("faceImageURL");
							String token = imageInfo.getString("token");
							uploadImage(faceImageURL, token);
							break;
						// The server has accepted the registration image, so face info is fetched
						// again to show the new status.
						case REQUEST_CODE_UPLOAD_IMAGE:
							postParams(API.GET_FACE_INFO, null, REQUEST_CODE_FACE_INFO, null);
							break;
						case REQUEST_CODE_CHECK_POINTS:
							points.clear();
							JSONArray array = jsonObject.getJSONArray("data");
							// An empty list resets point_id to -1 and returns before anything is
							// added, so points stays cleared.
							if (array == null || array.length() == 0) {
								point_id = -1;
								return;
							}
							points.addAll(ParseJsonUtil.getList(array, WorkPoint.class));
							break;
						// The check record is created first, and its data_id links the photo sent
						// next.
						case REQUEST_CODE_COMMIT_DATA:
							JSONObject data = jsonObject.getJSONObject("data");
							int data_id = data.getInt("data_id");
							work_time = data.getString("work_datetime");
							commitImage(data_id);
							break;
						case REQUEST_CODE_COMMIT_IMAGE:
							showCheckDialog();
							break;
					}
				} else {
					MessageUtil.showMsg(this, jsonObject.getString("message"));
					mBtnTakePicture.setClickable(true);
					reScan();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			handleException(classSimpleName);
			mBtnTakePicture.setClickable(true);
			reScan();
		}
	}

	private void startMyLocation() {
		setLocationEnable(new BDLocationActivity.ReceiveLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Reads the inherited mLatitude and mLongitude fields instead of the location
				// argument.
				calculateDistance(new LatLng(mLatitude, mLongitude), points);
			}

			@Override
			public void onPermissionFailed() {
			}
		});
	}

	private void getWorkPoints() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", HRApp.mSysUser.id);
			jsonObject.put("point_type", "APP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postToServer(API.GET_CHECK_POINT_URL, jsonObject, REQUEST_CODE_CHECK_POINTS, null);
	}

	/**
	 * 计算与指定打卡地点的距离
	 */
	private void calculateDistance(LatLng myLocation, List<WorkPoint> points) {
		// Reset on every fix so that a point matched earlier does not survive moving out of range.
		point_id = -1;//重置坐标ID;
		distance = 0;
		for (WorkPoint point : points) {
			// point_y is the latitude and point_x the longitude, matching LatLng(lat, lng).
			LatLng latLng = new LatLng(
					Double.parseDouble(point.point_y),
					Double.parseDouble(point.point_x));
			distance = DistanceUtil.getDistance(myLocation, latLng);
			// The first point whose radius in meters contains the position wins, not the nearest
			// one. For example, A with radius 100 at 150 m fails and B with radius 200 at 120 m
			// matches, giving point_id B and distance 120. When nothing matches, distance keeps
			// the last point's value.
			if (distance < point.distance.intValue()) {
				point_id = point.id;
				break;
			}
		}
	}

	private void commitData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", HRApp.mSysUser.id);
			// Putting null removes the key in Android's JSONObject, so an unmatched check-in sends
			// no point_id.
			jsonObject.put("point_id", point_id != -1 ? Integer.valueOf(point_id) : null);
			// x is the longitude and y the latitude, the same convention as point_x and point_y.
			jsonObject.put("work_x", mLongitude);
			jsonObject.put("work_y", mLatitude);
			jsonObject.put("work_type", "FACE");
			jsonObject.put("distance", distance);
			jsonObject.put("is_check", "N");
			jsonObject.put("memo", "无");
			jsonObject.put("work_address", mAddressStr);
			jsonObject.put("share", 0);
			postToServer(API.CHECK_URL, jsonObject, REQUEST_CODE_COMMIT_DATA, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches the photo as a file part and sends the data_id encoded through AppDesUtil. If the
	 * photo is missing, nothing is sent and no success dialog appears.
	 */
	private void commitImage(int data_id) {
		if (mPicFile != null && mPicFile.exists()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("data_id", data_id);
				RequestParams params = new RequestParams();
				params.put("params", AppDesUtil.encode(jsonObject.toString()));
				params.put("data_id_image", mPicFile);
				postParams(API.CHECK_IMAGE_URL, params, REQUEST_CODE_COMMIT_IMAGE, "正在上传图片...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads to Qiniu under the key faceImageURL + ".JPEG". Status 200 reports that key and the
	 * inherited face_gid to the server; any other status offers a retry.
	 */
	private void uploadImage(String faceImageURL, String token) {
		//上传到七牛生成认证图片
		if (mPicFile != null && mPicFile.exists()) {
			UploadManager uploadManager = new UploadManager();
			uploadManager.put(mPicFile, faceImageURL + ".JPEG", token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					if (200 == info.statusCode) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("image_url", key);
							jsonObject.put("face_gid", face_gid);
							postToServer(API.UPLOAD_FACE_IMAGE, jsonObject, REQUEST_CODE_UPLOAD_IMAGE, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						reRecognition("图像上传失败,请重试");
					}
				}
			}, null);
		}
	}

	/**
	 * Removing the views under the scan parent tears down the camera preview. A null or empty
	 * authTips hides the registration link.
	 */
	private void showErrorLayout(String errorTips, String authTips) {
		mScanParent.removeAllViews();
		mScanLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mErrorTips.setText(errorTips);
		if (TextUtils.isEmpty(authTips)) {
			mAuthentication.setVisibility(View.INVISIBLE);
		} else {
			mAuthentication.setVisibility(View.VISIBLE);
			mAuthentication.setText(authTips);
		}
	}

	/**
	 * Only toggles visibility; initDetector, which is always called right after, fills
	 * mScanParent.
	 */
	private void showScanLayout() {
		mErrorLayout.setVisibility(View.GONE);
		mScanLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRegFailed(String message) {
		reRecognition(message);
	}

	@Override
	public void onVerifyFailed(String message) {
		reRecognition(message);
	}

	/**
	 * Stores the photo before dispatching, because both later steps read mPicFile.
	 */
	@Override
	public void onTakenPicture(File picFile) {
		mPicFile = picFile;
		switch (requestType) {
			case 1000:
				//注册：先获取七牛上传token
				postParams(API.GET_FACE_UPLOAD_TOKEN, null, REQUEST_CODE_UPLOAD_TOKEN, null);
				break;
			case 2000:
				commitData();
				break;
		}
	}

	/**
	 * 重新识别
	 */
	private void reRecognition(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnTakePicture.setClickable(true);
				reScan();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The photo is deleted only after the whole check-in chain has succeeded; the confirm button
	 * leaves the screen.
	 */
	private void showCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("打卡成功\n打卡时间：" + work_time);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

		if (mPicFile != null && mPicFile.exists()) {
			mPicFile.delete();
		}
	}
}
