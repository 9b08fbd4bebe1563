/*
 * Runs an attendance check-in screen that compares the device location with the user's allowed
 * check points and submits a check record with optional photos. On creation it stops with a dialog
 * if mock locations are allowed, and otherwise fetches the APP check points; only after that reply
 * does it start location updates. Each location fix is tested against the points, and the first
 * fix makes the check button clickable. A successful check returns a data_id that drives a chain
 * of photo uploads, one file per request, and the final status dialog closes the screen. Photos
 * come from the camera app, are re-saved as JPEG on a worker thread, and are shown as thumbnails
 * whose bitmaps are recycled before each rebuild.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.LocationUtil;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.view.MarqueeTextView;
import com.zalvevia.kaoqin.main.widget.CheckStatusDialog;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;
import com.zalvevia.kaoqin.main.widget.FailedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single check-in: it receives location fixes through the BDLocationActivity callback
 * and server replies through handleServerData, keyed by the request codes below.
 */
public class GoCheckActivity extends BDLocationActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String tag = GoCheckActivity.class.getSimpleName();

    /**
     * Server request codes, passed to postToServer or postParams and matched again in
     * handleServerData.
     */
    private static final int REQUEST_CODE_GET_CHECK_POINT = 0;
    private static final int REQUEST_CODE_CHECK = 3;
    private static final int REQUEST_CODE_CHECK_IMAGE = 4;
    /**
     * Activity result codes. REFRESH_PICTURE is also the message code the handler uses after a
     * photo has been converted.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int REFRESH_PICTURE = 2;

    /**
     * Check points from the last successful fetch; also handed to the map screen as a serializable
     * extra.
     */
    private ArrayList<WorkPoint> points = new ArrayList<WorkPoint>();
    private LinearLayout mErrorLayout = null;
    private LinearLayout mPhotosLayout = null;
    private MarqueeTextView mAddressTV = null;
    private TextView mAddressDetail = null;
    private EditText mMemo = null;
    private String memo = null;
    private ImageView mTakePicture = null;
    private TextView mBtnCheck = null;
    private TextView btnShowMap;
    /**
     * Path of the photo being taken: first the camera's PNG target, then the converted JPEG. It is
     * kept in saved state because the camera result does not carry it.
     */
    private String filePath = null;
    /**
     * Photo paths in display and upload order; uploads always send the head of this list and
     * remove it on success.
     */
    private ArrayList<String> imagesPaths = new ArrayList<String>();
    /**
     * Decoded thumbnail bitmaps owned by this screen; they are recycled and cleared before the
     * thumbnails are rebuilt and on cancel.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * True when the server returns no check points; the distance test is then skipped and distance
     * is sent as 0.
     */
    private Boolean isCheckFreedom = false;
    private Boolean isCheckNormal = false;
    /**
     * Id of the matched check point, or -1 when none matched; -1 is sent as a missing point_id.
     */
    private int point_id = -1;
    private int data_id;
    /**
     * Distance in metres from the last distance test; with no match it holds the distance to the
     * last point examined.
     */
    private double distance;
    /**
     * Share choice: 0 none, 1 company, 2 local. It is persisted under "share" and defaults to 2.
     */
    private int shareCheck = 2;
    private String work_datetime;
    private RadioButton mShareLocal;
    private RadioButton mShareCompany;
    private RadioButton mShareNo;
    private String work_mac_address;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The memo is read from the EditText here so text typed before the activity is recreated
        // comes back in onCreate.
        outState.putString("filePath", filePath);
        outState.putStringArrayList("imagesPaths", imagesPaths);
        memo = mMemo.getText().toString().trim();
        memo = TextUtils.isEmpty(memo) ? "" : memo;
        outState.putString("memo", memo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gocheck);
        // State is restored before initViews so that initViews can put the saved memo into the
        // EditText.
        if (savedInstanceState != null) {
            memo = savedInstanceState.getString("memo");
            filePath = savedInstanceState.getString("filePath");
            imagesPaths.addAll(savedInstanceState.getStringArrayList("imagesPaths"));
        }
        initViews();
        // The thumbnails are rebuilt once the camera button has its size.
        mTakePicture.post(new Runnable() {
            @Override
            public void run() {
                addImage();
            }
        });
        // Starts the chain that ends in location updates; with mock locations on, nothing is
        // fetched and the check button never becomes clickable.
        detectMock();
    }

    private void initViews() {
        mErrorLayout = (LinearLayout) findViewById(R.id.ll_check_error_layout);
        mPhotosLayout = (LinearLayout) findViewById(R.id.ll_check_photos_layout);
        mAddressTV = (MarqueeTextView) findViewById(R.id.tv_check_myaddress);
        mAddressDetail = (TextView) findViewById(R.id.tv_check_myaddress_detail);
        mMemo = (EditText) findViewById(R.id.et_check_mycause);
        if (!TextUtils.isEmpty(memo)) {
            mMemo.setText(memo);
        }
        mTakePicture = (ImageView) findViewById(R.id.iv_check_take_photo);
        mTakePicture.setOnClickListener(this);
        mBtnCheck = (TextView) findViewById(R.id.btn_check_sure);
        mBtnCheck.setOnClickListener(this);
        // Stays unclickable until the first location fix arrives in getLocation.
        mBtnCheck.setClickable(false);
        btnShowMap = (TextView) findViewById(R.id.header_btn_right);
        btnShowMap.setOnClickListener(this);
        findViewById(R.id.btn_check_cancel).setOnClickListener(this);
        findViewById(R.id.header_btn_left).setOnClickListener(this);
        mShareLocal = (RadioButton) findViewById(R.id.rb_check_share_local);
        mShareCompany = (RadioButton) findViewById(R.id.rb_check_share_company);
        mShareNo = (RadioButton) findViewById(R.id.rb_check_share_no);
        mShareLocal.setOnCheckedChangeListener(this);
        mShareCompany.setOnCheckedChangeListener(this);
        mShareNo.setOnCheckedChangeListener(this);
        // Selects the radio button for the saved choice; a stored value outside 0 to 2 leaves none
        // selected and shareCheck keeps that value.
        shareCheck = PreferencesUtil.getInt("share", 2);
        switch (shareCheck) {
            case 0:
                mShareNo.setChecked(true);
                break;
            case 1:
                mShareCompany.setChecked(true);
                break;
            case 2:
                mShareLocal.setChecked(true);
                break;
        }
    }

    private void getLocation() {
        // Placeholder address shown until the first fix replaces it.
        mAddressTV.setText("正在定位...");
        mAddressDetail.setText("");
        setLocationEnable(new ReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Reset on every fix, so commitData always finds it empty and leaves
                // work_mac_address out of the request.
                work_mac_address = "";
                mAddressTV.setText(mAddressStr);
                mAddressDetail.setText(mAddressDes);
                // In free mode the error layout is left as it is. Otherwise isCheckFreedom is
                // false here, so visibility depends only on whether a point matched.
                if (!isCheckFreedom) {
                    isCheckNormal = calculateDistance(new LatLng(mLatitude,
                            mLongitude), points);
                    mErrorLayout.setVisibility(isCheckFreedom || isCheckNormal ? View.GONE : View.VISIBLE);
                }
                // The button is enabled even when the user is outside every point; the server
                // decides on the check.
                mBtnCheck.setClickable(true); //设置打卡按钮可以点击
            }

            @Override
            public void onPermissionFailed() {

            }
        });
    }

    private void getWorkPoints() {
        // Emptied before the request so stale points are not used while a retry is pending.
        points.clear();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", HRApp.mSysUser.id);
            jsonObject.put("point_type", "APP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToServer(API.GET_CHECK_POINT_URL, jsonObject, REQUEST_CODE_GET_CHECK_POINT, null);
    }

    /**
     * @param location 用户当前位置
     * @param points   系统打卡点集合
     * @return 是否在有效的打卡范围区域内
     */
    private boolean calculateDistance(LatLng location, List<WorkPoint> points) {
        boolean isNormal = false;
        point_id = -1;
        distance = 0;
        for (WorkPoint point : points) {
            LatLng ll = new LatLng(Double.parseDouble(point.point_y),
                    Double.parseDouble(point.point_x));
            distance = DistanceUtil.getDistance(location, ll);
            if (distance < point.distance) {
                isNormal = true;
                point_id = point.id;
                break;
            }
        }
        return isNormal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_left:
                onBackPressed();
                break;
            case R.id.header_btn_right:
                Intent intent = new Intent();
                // The point list is passed as a serializable extra.
                intent.putExtra("POINT", points);
                HRUtils.openActivityWithData(intent, GoCheckActivity.this, GoCheckMapActivity.class);
                break;
            case R.id.iv_check_take_photo:
                gotoTakePicture();
                break;
            case R.id.btn_check_sure:
                // When the user account requires a photo ("1"), the check is refused until at
                // least one photo path is held.
                if (!TextUtils.isEmpty(HRApp.mSysUser.must_take_picture) && HRApp.mSysUser.must_take_picture.equals("1")) {
                    if (imagesPaths.size() == 0) {
                        MessageUtil.showMsg(this, "您还没有拍照，请拍照后提交");
                        return;
                    }
                }
                // The memo is captured at tap time; it is used by commitData and later shown in
                // the status dialog.
                memo = mMemo.getText().toString().trim();

                // The click is logged both through PostLogUtil and in the local HRDB log before
                // the request is sent.
                PostLogUtil.doPostlogSingle(this, PostLogUtil.TYPE_CLICK_CHECK,
                        DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
                HRDB.getInstance(this).insertData(
                        "打卡", "点击打卡按钮",
                        DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"),
                        DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd")
                );
                // Disabled before sending so a second tap cannot submit twice. It is enabled again
                // only when the check is rejected or its request fails.
                mBtnCheck.setClickable(false);
                commitData();
                break;
            case R.id.btn_check_cancel:
                // Paths are cleared and bitmaps recycled before the screen closes.
                imagesPaths.clear();
                recycledBitmap();
                HRUtils.closeActivity(GoCheckActivity.this);
                break;
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String callClassName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case REQUEST_CODE_GET_CHECK_POINT:
                    try {
                        String status_code = jsonObject.getString("status_code"); //状态码
                        // "00" is the success status. An empty data array switches to free mode;
                        // otherwise the point list is replaced.
                        if (status_code.equals("00")) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array.length() == 0) {
                                isCheckFreedom = true;
                            } else {
                                isCheckFreedom = false;
                                points.clear();
                                points.addAll(ParseJsonUtil.getList(array, WorkPoint.class));
                            }
                            //获取成功时, 开始定位
                            getLocation();
                        } else {
                            MessageUtil.showMsg(this, jsonObject.getString("message"));
                            CommonTipsDialog tipsDialog = new CommonTipsDialog(this);
                            tipsDialog.setTitle("提示");
                            tipsDialog.setMessage("打卡点信息获取失败,请重试");
                            tipsDialog.setCancelable(false);
                            // The dialog cannot be dismissed by cancel; closing it retries the
                            // point fetch, so the screen loops until a fetch succeeds.
                            tipsDialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                                @Override
                                public void onCloseClick() {
                                    getWorkPoints();
                                }
                            });
                            tipsDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CHECK://打卡结果
                    try {
                        String status_code = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // On success the button stays disabled, and the returned data_id and
                        // work_datetime are kept for the photo uploads and the status dialog.
                        if (status_code.equals("00")) {
                            PostLogUtil.doPostlogSingle(this, PostLogUtil.TYPE_CHECK_SUCCESS,
                                    DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
                            HRDB.getInstance(this).insertData(
                                    "打卡", message,
                                    DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"),
                                    DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd")
                            );

                            JSONObject data = jsonObject.getJSONObject("data");
                            data_id = data.getInt("data_id");
                            work_datetime = data.getString("work_datetime");
                            // The server's check time is stored under "ct".
                            PreferencesUtil.setValue("ct", work_datetime);

                            // With photos, the status dialog is deferred until the last upload
                            // succeeds; without them it is shown at once.
                            if (imagesPaths.size() != 0) {
                                uploadImages(imagesPaths, data_id);
                            } else {
                                // The dialog cannot be cancelled; its button closes the screen.
                                CheckStatusDialog statusDialog = new CheckStatusDialog(this,
                                        new CheckStatusDialog.OnStatusClickListener() {
                                            @Override
                                            public void onClick() {
                                                HRUtils.closeActivity(GoCheckActivity.this);
                                            }
                                        }
                                );
                                statusDialog.setAddress(mAddressStr);
                                statusDialog.setStatus(message);
                                statusDialog.setTime(work_datetime);
                                statusDialog.setMemo(memo);
                                statusDialog.setCancelable(false);
                                statusDialog.show();
                                if (HRApp.isVibrator) {
                                    HRApp.mVibrator.vibrate(200);
                                }
                                if (HRApp.isAudio) {
                                    HRApp.mPlayer.start();
                                }
                            }
                        } else {
                            // A rejected check turns the button back on so the user can try again,
                            // and the server's message is shown.
                            mBtnCheck.setClickable(true);
                            FailedDialog dialog = new FailedDialog(this);
                            dialog.setTitle("提示");
                            dialog.setMessage(message);
                            dialog.show();

                            if (HRApp.isVibrator) {
                                HRApp.mVibrator.vibrate(200);
                            }
                            if (HRApp.isAudio) {
                                HRApp.mPlayer.start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CHECK_IMAGE:
                    try {
                        String status_code = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        if (status_code.equals("00")) {
                            // The uploaded file is always the head of the list, so removing the
                            // first element advances the chain. For three photos, three successful
                            // replies drain the list and the third shows the dialog.
                            imagesPaths.remove(imagesPaths.get(0));
                            if (imagesPaths.size() == 0) {
                                imagesPaths.clear();
                                // The status text shown is the message from the final image upload
                                // reply.
                                CheckStatusDialog statusDialog = new CheckStatusDialog(this,
                                        new CheckStatusDialog.OnStatusClickListener() {
                                            @Override
                                            public void onClick() {
                                                HRUtils.closeActivity(GoCheckActivity.this);
                                            }
                                        }
                                );
                                statusDialog.setAddress(mAddressStr);
                                statusDialog.setStatus(message);
                                statusDialog.setTime(work_datetime);
                                statusDialog.setMemo(memo);
                                statusDialog.setCancelable(false);
                                statusDialog.show();
                                if (HRApp.isVibrator) {
                                    HRApp.mVibrator.vibrate(200);
                                }
                                if (HRApp.isAudio) {
                                    HRApp.mPlayer.start();
                                }
                            } else {
                                // Sends the next head path with the same data_id.
                                uploadImages(imagesPaths, data_id);
                            }
                        } else {
                            // On a failed upload the remaining paths stay in the list, no further
                            // upload is sent, and the check button stays disabled.
                            FailedDialog dialog = new FailedDialog(this);
                            dialog.setTitle("提示");
                            dialog.setMessage("图片上传失败");
                            dialog.show();
                            if (HRApp.isVibrator) {
                                HRApp.mVibrator.vibrate(200);
                            }
                            if (HRApp.isAudio) {
                                HRApp.mPlayer.start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // Transport failures go to the shared handler whatever the request code; a failed
            // check turns the button back on for another try.
            handleException(callClassName);
            if (requestCode == REQUEST_CODE_CHECK) {
                mBtnCheck.setClickable(true);
            }
        }
    }

    private void gotoTakePicture() {
        // The photo directory is created on demand before the camera writes into it.
        File tempDir = new File(Consts.PATH);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in milliseconds, so each shot gets a new file; the camera
        // app writes to it through EXTRA_OUTPUT.
        filePath = Consts.PATH + "/" + System.currentTimeMillis() + "."
                + "PNG";
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or browser results are ignored, so no path is added.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    final File file = new File(filePath);
                    if (file != null) {
                        // Decoding and re-encoding run off the main thread; the handler message
                        // brings the result back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This local filePath is the parent directory and shadows the
                                // field; the field still points at the camera's PNG file.
                                String filePath = file.getParent();
                                String fileName = FileUtil.trimExtension(file
                                        .getName());
                                // The image is decoded within 480 by 800 bounds and re-saved with
                                // quality 80 under the same base name. For example, dir/12345.PNG
                                // becomes dir/12345.JPEG, and the PNG is deleted.
                                Bitmap bitmap = BitmapUtil.decodeBitmapFromSDCard(
                                        GoCheckActivity.this.filePath, 480, 800);
                                BitmapUtil.savePicToSDCard(bitmap, filePath, fileName, true, 80);
                                GoCheckActivity.this.filePath = filePath + "/" + fileName
                                        + ".JPEG";
                                file.delete();
                                // Sent only after the field holds the JPEG path, which the handler
                                // then reads.
                                handler.sendEmptyMessage(REFRESH_PICTURE);
                            }
                        }).start();
                    }
                    break;
                case REFRESH_PICTURE:
                    // The image browser returns the remaining photo list, which replaces the
                    // current one so removed photos drop out before the thumbnails are rebuilt.
                    WorkPointData wpd = (WorkPointData) data.getSerializableExtra("point_data");
                    imagesPaths.clear();
                    for (String path : wpd.photos) {
                        imagesPaths.add(path);
                    }
                    addImage();
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PICTURE:
                    File file = new File(filePath);
                    if (file != null) {
                        // 添加图片控件
                        imagesPaths.add(filePath);
                        addImage();
                    }
                    break;
            }
        }
    };

    /**
     * 添加图片控件
     */
    private void addImage() {
        LogUtil.showLog(tag, "call addImage.........");
        // Old views are removed and their bitmaps recycled before decoding again, so bitmaps only
        // holds the images currently shown.
        mPhotosLayout.removeAllViews();
        recycledBitmap();
        int index = 0;
        for (final String imagesPath : imagesPaths) {
            // Files are decoded at full size; a path that fails to decode is skipped without a
            // thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(imagesPath);
            if (bitmap != null) {
                bitmaps.add(bitmap);
                final ImageView imageView = new ImageView(this);
                // The tag is the count of images decoded so far, so it equals the list position
                // only while every earlier path has decoded.
                imageView.setTag(index);
                // Thumbnails copy the camera button's size, which is zero until it has been laid
                // out.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        mTakePicture.getWidth(), mTakePicture.getHeight());
                params.setMargins(10, 0, 0, 0);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {// 点击图片,进入图片浏览
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) imageView.getTag();
                        Intent intent = new Intent(GoCheckActivity.this, ImageBrowserActivity.class);
                        intent.putStringArrayListExtra("imagesPaths", imagesPaths);
                        intent.putExtra("position", position);
                        // The browser result comes back under REFRESH_PICTURE and replaces the
                        // path list.
                        startActivityForResult(intent, REFRESH_PICTURE);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
                mPhotosLayout.addView(imageView);
                index++;
            }

        }
    }

    private void commitData() {
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", HRApp.mSysUser.id);
            // Putting null into a JSONObject removes the key, so a missing point id or MAC address
            // is left out of the request rather than sent as null.
            object.put("point_id", point_id != -1 ? point_id : null);//实际打卡点id
            object.put("work_mac_address", !TextUtils.isEmpty(work_mac_address) ? work_mac_address : null);//mac地址

            // work_x carries longitude and work_y latitude, the same axis order the check points
            // use.
            object.put("work_x", mLongitude);
            object.put("work_y", mLatitude);
            object.put("work_type", "ANDROID_APP");//打卡类型
            // Free mode reports 0; otherwise this is the distance from the last location test.
            object.put("distance", isCheckFreedom ? 0 : distance);

            object.put("is_check", "N");
            // An empty memo is sent as "无".
            object.put("memo", TextUtils.isEmpty(memo) ? "无" : memo);
            object.put("work_address", mAddressStr);
            object.put("share", shareCheck);
            postToServer(API.CHECK_URL, object, REQUEST_CODE_CHECK, "提交打卡数据...");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads only the head of the list as a multipart file part, with the check id as JSON passed
     * through AppDesUtil.encode; handleServerData calls this again for each remaining path. Any
     * exception is printed and no request is sent.
     */
    private void uploadImages(List<String> imagesPaths, int data_id) {
        try {
            File file = new File(imagesPaths.get(0));
            if (file != null) {
                JSONObject param = new JSONObject();
                param.put("data_id", String.valueOf(data_id));// 打卡id
                RequestParams params = new RequestParams();
                params.put("params", AppDesUtil.encode(param.toString()));
                params.put("data_id_image", file);
                postParams(API.CHECK_IMAGE_URL, params, REQUEST_CODE_CHECK_IMAGE, "正在上传图片...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recycledBitmap() {
        // Each bitmap not yet recycled is recycled, then the list is cleared so addImage can
        // refill it.
        if (bitmaps.size() != 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
            }
            bitmaps.clear();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the selected button to shareCheck: local 2, company 1, none 0. Unchecked events
        // leave the value unchanged.
        switch (buttonView.getId()) {
            case R.id.rb_check_share_local:
                if (isChecked) {
                    shareCheck = 2;
                }
                break;
            case R.id.rb_check_share_company:
                if (isChecked) {
                    shareCheck = 1;
                }
                break;
            case R.id.rb_check_share_no:
                if (isChecked) {
                    shareCheck = 0;
                }
                break;
        }
        // Runs on every change, including the uncheck of the previous button, so the stored choice
        // always matches the selected button.
        PreferencesUtil.setValue("share", shareCheck);
    }

    private void detectMock() {
        // With mock locations allowed, a dialog that cannot be cancelled offers only a button that
        // closes the screen, and check points are never fetched.
        if (LocationUtil.isMockSettingsON(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("设备已打开模拟位置,为了避免影响您的正常打卡,请关闭后重试。\n" +
                    " (设置-开发者选项-允许模拟位置)");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HRUtils.closeActivity(GoCheckActivity.this);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Without mock locations the normal flow starts: fetch points, then locate.
            getWorkPoints();
        }
    }


}
