/*
 * Shows the signed-in user's profile from the server and lets the user replace the avatar or log
 * off. A new avatar takes a fixed path: tapping the photo requests an upload token and key prefix
 * while offering camera or gallery. The chosen image is cropped square, shrunk and saved on a
 * worker thread, then mHandler uploads it to Qiniu with that token. The resulting key is sent to
 * the server, and the confirmed URL is shown, stored on HRApp.mSysUser and written to the "user"
 * file. photoPath, mQiNiuToken and mQiNiuHeadImageUrl carry state across the camera and crop
 * activities and are saved in the instance state. Back returns the new URL to the caller.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.CircleAvatarView;
import com.zalvevia.kaoqin.main.widget.ActionSheetDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class UserInfoActivity extends HRBaseActivity implements View.OnClickListener {

	private static final String TITLE = "个人信息";
	/**调用服务器接口,页面用到的控件*/
	private TextView mID, mMobile, mMail, mName, mCompany, mPosition, mDepartment;
	private CircleAvatarView mPhoto;

	private SysUser mUser;
	/**
	 * Server request codes are matched only in handleServerData, and the picture codes below only
	 * in onActivityResult, so the shared value 2 does not clash.
	 */
	private static final int REQUEST_CODE_UPDATE_PHOTO = 0;
	private static final int REQUEST_CODE_QINIU_TOKEN = 1;
	private static final int REQUEST_CODE_USER_INFO = 2;

	/**调用服务器接口,拍照或者从手机中选择照片*/
	private String mQiNiuToken = null;
	private String mQiNiuHeadImageUrl = null;
	private String photoPath = null;

	private static final int SELECT_PICTURE = 2;
	private static final int TAKE_PICTURE = 1;
	private static final int UPDATE_PHOTO = 3;
	private static final int CROP_IMAGE = 4;
	/**
	 * Set once the server confirms a new avatar; onBackPressed reports it to the caller.
	 */
	private boolean updateHeadImage = false;
	private String newHeadImage = null;

	/**上传裁剪后的头像到七牛*/
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Uploads the file at photoPath under the key mQiNiuHeadImageUrl plus ".JPEG", using
			// whatever token the token request has stored by then. Only a 200 upload result is
			// followed by posting the stored key as head_image to the server.
			if (msg.what == UPDATE_PHOTO) {

				File file = new File(photoPath);

				if (file != null && file.exists()) {

					UploadManager uploadManager = new UploadManager();
					uploadManager.put(file, mQiNiuHeadImageUrl + ".JPEG", mQiNiuToken,
							new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info,
										JSONObject response) {
									if (info.statusCode == 200) {
										try {
											JSONObject object = new JSONObject();
											object.put("head_image", key);

											postToServer(API.UPDATE_USERINFO_PHOTO, object,
													REQUEST_CODE_UPDATE_PHOTO, null);

										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										MessageUtil.showMsg(UserInfoActivity.this, "头像上传失败,请重试");
									}
								}
							}, null);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		initViews();
		getUserInfo();

		// Restored after the views are built so that a camera or crop result delivered to a
		// recreated activity still finds the file path and the upload token.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
			mQiNiuHeadImageUrl = savedInstanceState.getString("QiNiuHeadImageUrl");
			mQiNiuToken = savedInstanceState.getString("QiNiuToken");
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.btn_userinfo_logoff).setOnClickListener(this);
		findViewById(R.id.iv_userinfo_photo).setOnClickListener(this);
		findViewById(R.id.header_btn_left).setOnClickListener(this);

		mName = (TextView) findViewById(R.id.tv_userinfo_name);
		mCompany = (TextView) findViewById(R.id.tv_userinfo_company);
		mPosition = (TextView) findViewById(R.id.tv_userinfo_position);
		mDepartment = (TextView) findViewById(R.id.tv_userinfo_department);
		mID = (TextView) findViewById(R.id.tv_userinfo_id);
		mMobile = (TextView) findViewById(R.id.tv_userinfo_mobile);
		mMail = (TextView) findViewById(R.id.tv_userinfo_mail);
		mPhoto = (CircleAvatarView) findViewById(R.id.iv_userinfo_photo);
	}

	/**
	 * 初始化页面控件数据
	 */
	private void initData(SysUser sysUser) {
		// Only non-empty fields replace the layout's text; user_no is always written.
		if (!TextUtils.isEmpty(sysUser.user_name)) {
			mName.setText(sysUser.user_name);
		}
		if (!TextUtils.isEmpty(sysUser.tenant_name)) {
			mCompany.setText(sysUser.tenant_name);
		}
		if (!TextUtils.isEmpty(sysUser.job_name)) {
			mPosition.setText(sysUser.job_name);
		}
		if (!TextUtils.isEmpty(sysUser.organ_name)) {
			mDepartment.setText(sysUser.organ_name);
		}

		mID.setText(String.valueOf(sysUser.user_no));

		if (!TextUtils.isEmpty(sysUser.mobile)) {
			mMobile.setText(sysUser.mobile);
		}
		if (!TextUtils.isEmpty(sysUser.email)) {
			mMail.setText(sysUser.email);
		}

		displayImage(sysUser.head_image);
	}

	/**
	 * 调用服务器接口,获取个人信息
	 */
	private void getUserInfo() {
		JSONObject jsonObject = new JSONObject();

		try {
			// Asks for the current HRApp.mSysUser's profile; the reply is parsed under
			// REQUEST_CODE_USER_INFO.
			jsonObject.put("user_id", HRApp.mSysUser.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postToServer(API.GET_USER_INFO, jsonObject, REQUEST_CODE_USER_INFO, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.header_btn_left :
				onBackPressed();
				break;
			case R.id.iv_userinfo_photo :// 修改头像

				// 获取七牛上传token
				postParams(API.GET_QINIU_TOKEN, null, REQUEST_CODE_QINIU_TOKEN, null);

				ActionSheetDialog dialog = new ActionSheetDialog(this);
				dialog.setOnActionSheetClickListener(new ActionSheetDialog.OnActionSheetClickListener() {

					@Override
					public void onActionSheetClick(View v) {

						switch (v.getId()) {
							case R.id.action_take_photo :// 拍照
								dispatchTakePictureIntent();
								break;
							case R.id.action_pick_image :// 从手机中选择照片
								Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(photoPickerIntent, SELECT_PICTURE);

								break;

							default :
								break;
						}
					}
				});
				dialog.show();
				break;
			case R.id.btn_userinfo_logoff :// 注销

				// Logging off deletes the cached contacts and user files and clears all
				// preferences. It then closes every other activity and replaces this one with the
				// login screen.
				File contacts = new File(Consts.USER_FILE_PATH(this), "contacts");
				if (contacts != null && contacts.exists()) {
					contacts.delete();
				}
				File user = new File(Consts.USER_FILE_PATH(this), "user");
				if (user != null && user.exists()) {
					user.delete();
				}
				PreferencesUtil.clearAll();

				ActivityUtil.closeActivitiesWithoutThis(this);
				HRUtils.openActivityAndClose(this, LoginActivity.class);
				break;

			default :
				break;
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(Consts.PATH + "/");
		if (storageDir == null || !storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir/* directory */
		);

		// Remember the path for cropping after the camera returns
		photoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Launches the camera only when an app can handle the capture intent and the target file was
	 * created. An IOException leaves photoFile null and nothing is started.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, TAKE_PICTURE);
			}
		}
	}

	private void gotoTakePicture() {
		File dir = new File(Consts.PATH);
		if (!dir.exists())
			dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output path is built from the current milliseconds with a .PNG suffix and kept in
		// photoPath, where onActivityResult reads it after TAKE_PICTURE.
		photoPath = Consts.PATH + "/" + System.currentTimeMillis() + ".PNG";
		File file = new File(photoPath);
		Uri outputFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * 显示图片
	 *
	 * @param imageUri
	 */
	private void displayImage(String imageUri) {

		String userName = null;

		// The text fallback uses the last two characters of the signed-in user's name. For
		// example, a three-character name "ABC" shows "BC", while names of two characters or fewer
		// are shown whole.
		if (HRApp.mSysUser.user_name.length() > 2) {
			userName = HRApp.mSysUser.user_name.substring(HRApp.mSysUser.user_name.length() - 2,
					HRApp.mSysUser.user_name.length());
		} else {
			userName = HRApp.mSysUser.user_name;
		}

		if (!TextUtils.isEmpty(imageUri)) {

			final String name = userName;

			// A loaded image is shown with rounded corners; a failed or cancelled load falls back
			// to the same text avatar as an empty URI.
			imageLoader.displayImage(imageUri, mPhoto, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String uri, View view) {
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {

					((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
					((CircleAvatarView) view).setTextSize(20f);
					((CircleAvatarView) view).setText(name);
				}

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
					((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_IMAGE);
					((CircleAvatarView) view).setImageBitmap(BitmapUtil.cornerBitmap(loadedImage));
				}

				@Override
				public void onLoadingCancelled(String uri, View view) {

					((CircleAvatarView) view).setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
					((CircleAvatarView) view).setTextSize(20f);
					((CircleAvatarView) view).setText(name);
				}
			});

		} else {
			mPhoto.setAvatarType(CircleAvatarView.AVATAR_TYPE_TEXT);
			mPhoto.setTextSize(20f);
			mPhoto.setText(userName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled here. Every result, including cancelled ones, is
		// still passed on to the superclass.
		if (resultCode == RESULT_OK) {

			File selectPic = null;

			switch (requestCode) {
				case TAKE_PICTURE :
					// The camera wrote to the path stored before it launched; the crop starts only
					// if the file is there.
					selectPic = new File(photoPath);

					if (selectPic != null && selectPic.exists()) {
						runCropImage(selectPic.getAbsolutePath());
					}

					break;
				case SELECT_PICTURE :
					if (null != data) {
						Uri selectedImage = data.getData();
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
								null, null, null);
						// The first row of the query holds the file path chosen by the user; a
						// provider without one (no cursor, no row or no path) gives nothing to crop.
						String picturePath = null;
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
							}
							cursor.close();
						}
						if (picturePath != null) {
							selectPic = new File(picturePath);
							runCropImage(selectPic.getAbsolutePath());
						}
					}
					break;

				case CROP_IMAGE :
					if (null != data) {
						final String imagePath = data.getStringExtra(CropImage.IMAGE_PATH);

						if (!TextUtils.isEmpty(imagePath)) {

							final File file = new File(imagePath);

							if (file != null && file.exists()) {

								// Decoding within 400 by 400 and saving as JPEG at quality 80
								// happen off the main thread. photoPath then points at the smaller
								// copy, and the message hands the upload back to mHandler.
								new Thread(new Runnable() {

									@Override
									public void run() {

										String path = Consts.PATH + "/";
										String name = System.currentTimeMillis() + ".jpg";

										Bitmap bitmap = BitmapUtil.decodeBitmapFromSDCard(imagePath, 400, 400);

										BitmapUtil.savePicToSDCard(bitmap, path, name, false, 80);

										photoPath = path + name;
										mHandler.sendEmptyMessage(UPDATE_PHOTO);
									}
								}).start();
							}
						}
					}
					break;
				default :
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回对调用服务器接口的结果进行处理
	 */
	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess,
			int requestCode) {

		if (isSuccess) {

			switch (requestCode) {
				case REQUEST_CODE_QINIU_TOKEN :
					try {
						// headImageUrl is kept as the prefix of the upload key, and token
						// authorises the Qiniu put.
						if (jsonObject.getString("status_code").equals("00")) {

							JSONObject object = jsonObject.getJSONObject("data");

							mQiNiuHeadImageUrl = object.getString("headImageUrl");
							mQiNiuToken = object.getString("token");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_CODE_UPDATE_PHOTO :
					try {
						if (jsonObject.getString("status_code").equals("00")) {
							// The URL returned by the server is shown at once. It is also stored
							// on the shared user and written to the "user" file, so the saved
							// profile matches the new avatar.
							newHeadImage = jsonObject.getString("head_image");
							updateHeadImage = true;

							displayImage(newHeadImage);
							HRApp.mSysUser.head_image = newHeadImage;
							FileUtil.saveObjectToFile(HRApp.mSysUser, Consts.USER_FILE_PATH(this), "user");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case REQUEST_CODE_USER_INFO :

					try {
						// No status_code check is made here. A missing "data" object or a parse
						// failure is only printed, and the fields keep their layout text.
						JSONObject object = jsonObject.getJSONObject("data");
						mUser = (SysUser) ParseJsonUtil.getObject(object, SysUser.class);

						if (mUser != null) {
							initData(mUser);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default :
					break;
			}
		} else {
			handleException(classSimpleName);
		}
	}

	/**
	 * 保存页面上的数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three values must outlive a recreation while the camera or crop screen is in
		// front, because the upload needs all of them.
		outState.putString("photoPath", photoPath);
		outState.putString("QiNiuHeadImageUrl", mQiNiuHeadImageUrl);
		outState.putString("QiNiuToken", mQiNiuToken);
	}

	@Override
	public void onBackPressed() {

		// RESULT_OK with UPDATE_IMAGE and IMAGE_URL is set only after a confirmed avatar change;
		// otherwise the caller gets the default result.
		if (updateHeadImage) {
			Intent intent = new Intent();
			intent.putExtra("UPDATE_IMAGE", true);
			intent.putExtra("IMAGE_URL", newHeadImage);
			setResult(RESULT_OK, intent);
		}

		super.onBackPressed();
	}

	/**截图*/
	private void runCropImage(String imagePath) {
		// create explicit intent
		Intent intent = new Intent(this, CropImage.class);

		// tell CropImage activity to look for image to crop
		intent.putExtra(CropImage.IMAGE_PATH, imagePath);
		intent.putExtra(CropImage.SCALE, false);
		// Equal X and Y ratios force a square crop without scaling. The cropped file's path comes
		// back as the IMAGE_PATH extra under CROP_IMAGE.
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 3);

		// start activity CropImage with certain request code and listen
		// for result
		startActivityForResult(intent, CROP_IMAGE);
	}
}
