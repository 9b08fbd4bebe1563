/*
 * Composes and submits a new post of one of two kinds, a work log (type 1, addressed to chosen
 * leaders) or a share (type 2, addressed to the department or the whole company), with text, an
 * optional location and up to 9 images. On a fresh start it requests a Qiniu upload token; on
 * commit it validates the form, uploads the images one after another to Qiniu, collects the
 * returned keys and then posts one JSON object to the endpoint for the chosen kind. Server replies
 * come back through handleServerData and are told apart by request code. Camera and gallery images
 * are recompressed on worker threads, which hand the result to the main thread through mHandler.
 * Form state is written to the Bundle on save and restored in onCreate.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.ActionSheetDialog;
import com.zalvevia.kaoqin.main.widget.SelectCopierDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于新建工作日报及微博分享
 */
public class WeiBoAddActivity extends BDLocationActivity implements View.OnClickListener {

    /**
     * Header title, set in onCreate to the label for weibo_type; it stays empty when the type is
     * neither 1 nor 2.
     */
    private TextView mWeiBoType;
    private EditText mWeiBoContent;

    private TextView mAtLeader;
    private CheckBox mAtDepartment;
    private CheckBox mAtCompany;

    private TextView mLocation;

    /**
     * Path of the image being captured or processed. gotoTakePicture sets it to the camera's .PNG
     * target, a worker thread rewrites it to the .JPEG copy, and the REFRESH_PICTURE handler reads
     * it. It is kept in the saved state because the camera activity may outlive this one.
     */
    private String filePath = null;

    /**
     * Local paths of the attached images. Their order is the thumbnail order and the upload order,
     * and the image button stops adding at 9.
     */
    private ArrayList<String> imagesPaths = new ArrayList<String>();
    /**
     * Keys that Qiniu returned for uploaded images, in upload order. They are cleared before each
     * upload run and sent as the "images" array.
     */
    private ArrayList<String> QNImagesPaths = new ArrayList<String>();

    /**
     * Bitmaps decoded for the current thumbnails, kept so that recycledBitmap can free them before
     * the next redraw.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Read from the "weibo_type" intent extra, with -1 when the extra is absent. Any value other
     * than 1 or 2 leaves the title empty and the upload URL "".
     */
    private int weibo_type = 0;//微博类型,1,工作日报,2,微博分享
    public static final int WEIBO_TYPE_LOG = 1;
    public static final int WEIBO_TYPE_SHARE = 2;

    /**
     * Both come from the GET_QINIU_TOKEN reply. The image URL is used as a key prefix: with prefix
     * "p", the third image is stored under the key "p2".
     */
    private String mQiNiuToken = null;
    private String mQiNiuImageUrl = null;
    /**
     * Index in imagesPaths of the image now uploading. It is reset to 0 on each commit and
     * advanced only after a successful upload.
     */
    private int mImageNum = 0;
    /**
     * When true, uploadData adds the latitude, longitude and address to the post.
     */
    private boolean isShowLocation = false;
    /**
     * Set true by the leader dialog's OK and false by its cancel. A log cannot be committed while
     * it is false.
     */
    private boolean isSelectLeader = false;
    private ArrayList<WorkLeaveLeader> mSelectedleaders = null;

    private LinearLayout mPhotosLayout = null;
    private ImageView mTakePicture = null;

    /**
     * Codes 1 to 3 are activity request codes. REFRESH_PICTURE also serves as a handler message,
     * and REFRESH_LOCATION is used only as a handler message.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_PICTURE = 2;
    private static final int REFRESH_PICTURE = 3;
    private static final int REFRESH_LOCATION = 4;

    /**
     * Codes passed to postParams and returned in handleServerData. They belong to a separate
     * channel from the activity codes above, so overlapping values do not collide.
     */
    private static final int REQUEST_CODE_WEIBO = 0;
    private static final int REQUEST_CODE_LEAVE_LEADER = 1;
    private static final int REQUEST_CODE_QINIU_TOKEN = 2;

    /**
     * Created on the main thread, so worker threads send it messages when they need to touch
     * views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PICTURE:
                    //将图片添加到布局
                    File file = new File(filePath);
                    if (file != null) {
                        // Appends the path that the worker thread left in filePath, then rebuilds
                        // every thumbnail from the list.
                        imagesPaths.add(filePath);
                        addImage();
                    }
                    break;
                case REFRESH_LOCATION:
                    // Shows whatever address the location base class holds when the message
                    // arrives, which is 1.5 s after the location request.
                    mLocation.setText(mAddressStr);
                    break;
            }
        }
    };


    /**
     * Location and leader entries are written only when their flags are true. On restore, a
     * missing boolean reads as false, so those fields are skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("weibo_type", weibo_type);
        outState.putString("filePath", filePath);
        outState.putString("token", mQiNiuToken);
        outState.putString("imageurl", mQiNiuImageUrl);
        outState.putInt("imagenum", mImageNum);
        outState.putStringArrayList("imagesPaths", imagesPaths);
        outState.putStringArrayList("QNImagesPaths", QNImagesPaths);
        if (isShowLocation) {
            outState.putBoolean("isShowLocation", isShowLocation);
            outState.putString("location", mLocation.getText().toString().trim());
        }
        if (isSelectLeader) {
            outState.putBoolean("isSelectLeader", isSelectLeader);
            outState.putSerializable("selectedLeaders", mSelectedleaders);
            outState.putString("atleader", mAtLeader.getText().toString().trim());
        }
        outState.putString("content", mWeiBoContent.getText().toString().trim());
        outState.putBoolean("atdepartment", mAtDepartment.isChecked());
        outState.putBoolean("atcompany", mAtCompany.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the restore block and the title setup, because both write to
        // the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weibo);
        initViews();
        setLocationEnable(new ReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only the first fix is needed, so updates stop as soon as one arrives.
                stopLocation();
            }

            @Override
            public void onPermissionFailed() {
            }
        });
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            mQiNiuToken = savedInstanceState.getString("token");
            mQiNiuImageUrl = savedInstanceState.getString("imageurl");
            mImageNum = savedInstanceState.getInt("imagenum");
            // Both lists are always written by onSaveInstanceState, so these keys are present in
            // any bundle that this class saved.
            imagesPaths.addAll(savedInstanceState.getStringArrayList("imagesPaths"));
            QNImagesPaths.addAll(savedInstanceState.getStringArrayList("QNImagesPaths"));
            isShowLocation = savedInstanceState.getBoolean("isShowLocation");
            if (isShowLocation) {
                String location = savedInstanceState.getString("location");
                mLocation.setText(location);
            }
            isSelectLeader = savedInstanceState.getBoolean("isSelectLeader");
            if (isSelectLeader) {
                String atLeader = savedInstanceState.getString("atleader");
                mAtLeader.setText(atLeader);
                mSelectedleaders = (ArrayList<WorkLeaveLeader>) savedInstanceState.getSerializable("selectedLeaders");
            }
            String content = savedInstanceState.getString("content");
            if (!TextUtils.isEmpty(content)) {
                mWeiBoContent.setText(content);
            }
            boolean atdepartment = savedInstanceState.getBoolean("atdepartment");
            if (atdepartment) {
                mAtDepartment.setChecked(true);
            }
            boolean atcompany = savedInstanceState.getBoolean("atcompany");
            if (atcompany) {
                mAtCompany.setChecked(true);
            }
            // The thumbnails are rebuilt from imagesPaths once the camera button has its size.
            mTakePicture.post(new Runnable() {
                @Override
                public void run() {
                    addImage();
                }
            });
            // The token and image URL are taken from the bundle above, so no new token request is
            // made after recreation.
            weibo_type = savedInstanceState.getInt("weibo_type");
        } else {
            //发微博的时候去获取七牛token
            postParams(API.GET_QINIU_TOKEN, null, REQUEST_CODE_QINIU_TOKEN, null);
            // The token request is made only here, on a fresh start. Its reply sets mQiNiuToken
            // asynchronously, before any commit is likely.
            weibo_type = getIntent().getIntExtra("weibo_type", -1);
        }
        String type = "";
        if (weibo_type == WEIBO_TYPE_LOG) {
            type = "发日报";
            mAtLeader.setVisibility(View.VISIBLE);
        } else if (weibo_type == WEIBO_TYPE_SHARE) {
            type = "发分享";
            mAtLeader.setVisibility(View.GONE);
            // Department is the default audience for a new share. The check is skipped on restore
            // so that a saved unchecked state is not overwritten.
            if (savedInstanceState == null) {
                mAtDepartment.setChecked(true);
            }
        }
        mWeiBoType.setText(type);
    }

    /**
     * Finds the views and routes every clickable one to onClick.
     */
    private void initViews() {
        findViewById(R.id.header_btn_add_weibo_left).setOnClickListener(this);
        findViewById(R.id.header_btn_add_weibo_commit).setOnClickListener(this);
        mWeiBoType = (TextView) findViewById(R.id.header_tv_add_weibo_type);
        mWeiBoContent = (EditText) findViewById(R.id.et_add_weibo_content);
        mAtLeader = (TextView) findViewById(R.id.btn_add_weibo_leader);
        mAtLeader.setOnClickListener(this);
        mAtDepartment = (CheckBox) findViewById(R.id.cb_add_weibo_department);
        mAtDepartment.setOnClickListener(this);
        mAtDepartment.setText("@所在部门");
        mAtCompany = (CheckBox) findViewById(R.id.cb_add_weibo_company);
        mAtCompany.setOnClickListener(this);
        mAtCompany.setText("@全公司");
        mLocation = (TextView) findViewById(R.id.tv_add_weibo_location);
        mLocation.setOnClickListener(this);
        mTakePicture = (ImageView) findViewById(R.id.iv_add_weibo_take_photo);
        mTakePicture.setOnClickListener(this);
        mPhotosLayout = (LinearLayout) findViewById(R.id.ll_add_weibo_photos_layout);
        findViewById(R.id.btn_add_weibo_image).setOnClickListener(this);
        findViewById(R.id.btn_add_weibo_location).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_add_weibo_left:
                onBackPressed();
                break;
            // Validation order is content first, then the audience for the type. With images, the
            // upload chain runs and calls uploadData at its end; without images, the post is sent
            // at once.
            case R.id.header_btn_add_weibo_commit:
                String content = mWeiBoContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    if (weibo_type == WEIBO_TYPE_LOG) {
                        MessageUtil.showMsg(this, "请先输入日报内容");
                    } else if (weibo_type == WEIBO_TYPE_SHARE) {
                        MessageUtil.showMsg(this, "请先输入分享内容");
                    }
                    return;
                }
                if (weibo_type == WEIBO_TYPE_LOG && !isSelectLeader) {
                    MessageUtil.showMsg(this, "请选择领导");
                    return;
                } else if (weibo_type == WEIBO_TYPE_SHARE && !mAtCompany.isChecked()
                        && !mAtDepartment.isChecked()) {
                    MessageUtil.showMsg(this, "请选择发布范围");
                    return;
                }
                int imageCount = imagesPaths.size();
                if (imageCount != 0) {
                    // Restarting from index 0 with an empty key list makes a retry after a failed
                    // upload send every image again.
                    mImageNum = 0;
                    QNImagesPaths.clear();
                    uploadImage();
                } else {
                    uploadData();
                }
                break;
            // Leaders are fetched from the server on each tap, and the picker dialog opens in
            // handleServerData when the reply arrives.
            case R.id.btn_add_weibo_leader:
                postParams(API.GET_LEVAE_LEADER_URL,
                        null, REQUEST_CODE_LEAVE_LEADER, null);
                break;
            // Clicking either box unchecks the other one, so these taps keep department and
            // company mutually exclusive.
            case R.id.cb_add_weibo_department:
                if (mAtCompany.isChecked()) {
                    mAtCompany.setChecked(false);
                }
                break;
            case R.id.cb_add_weibo_company:
                if (mAtDepartment.isChecked()) {
                    mAtDepartment.setChecked(false);
                }
                break;
            // Toggles location. Turning it on starts a thread that requests a fix, waits 1500 ms
            // and then posts REFRESH_LOCATION to show the address.
            case R.id.tv_add_weibo_location:
                if (isShowLocation) {
                    isShowLocation = false;
                    mLocation.setText("显示位置");
                } else {
                    isShowLocation = true;
                    mLocation.setText("正在获取位置...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            requestLocation();
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(REFRESH_LOCATION);
                        }
                    }).start();
                }
                break;
            case R.id.btn_add_weibo_image:
                // Blocks a tenth image: with 9 already attached, the count is 9, which is >= 9.
                if (imagesPaths.size() >= 9) {
                    MessageUtil.showMsg(this, "最多支持9张图片");
                    return;
                }
                // A log can take only camera photos, while a share offers camera or gallery
                // through an action sheet. Any other type does nothing.
                if (weibo_type == WEIBO_TYPE_LOG) {
                    gotoTakePicture();
                } else if (weibo_type == WEIBO_TYPE_SHARE) {
                    ActionSheetDialog dialog = new ActionSheetDialog(this);
                    dialog.setOnActionSheetClickListener(new ActionSheetDialog.OnActionSheetClickListener() {
                        @Override
                        public void onActionSheetClick(View v) {
                            switch (v.getId()) {
                                case R.id.action_take_photo:
                                    gotoTakePicture();
                                    break;
                                case R.id.action_pick_image:
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // Same location toggle as the location label, reached from the toolbar button.
            case R.id.btn_add_weibo_location:
                if (isShowLocation) {
                    isShowLocation = false;
                    mLocation.setText("显示位置");
                } else {
                    isShowLocation = true;
                    mLocation.setText("正在获取位置...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            requestLocation();
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(REFRESH_LOCATION);
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Makes sure the image folder exists, then names the capture after the current millisecond
     * count, for example PATH + "/123.PNG". The camera is told to write to that file through
     * EXTRA_OUTPUT.
     */
    private void gotoTakePicture() {
        File dir = new File(Consts.PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        filePath = Consts.PATH + "/" + System.currentTimeMillis() + ".PNG";
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery or browser leaves the
     * attachments as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    final File file = new File(filePath);
                    if (file != null && file.exists()) {
                        // Decoding and saving run on a worker thread. The thread decodes the
                        // capture with the bounds 480 and 800, saves it at quality 80, points
                        // filePath to the same folder and base name with ".JPEG", deletes the
                        // camera's original and signals the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = file.getParent();
                                String name = FileUtil.trimExtension(file.getName());
                                BitmapUtil.savePicToSDCard(BitmapUtil.decodeBitmapFromSDCard(
                                        filePath, 480, 800), path, name, true, 80);//80%质量压缩
                                filePath = path + "/" + name + ".JPEG";
                                file.delete();
                                mHandler.sendEmptyMessage(REFRESH_PICTURE);
                            }
                        }).start();
                    }
                    break;
                case SELECT_PICTURE:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Resolves the picked content Uri to a file path through the media store's
                        // DATA column.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // A pick the media store gives no row or no file path for (a cloud
                        // photo, say) is refused with a message.
                        boolean found = cursor != null && cursor.moveToFirst();

                        int columnIndex = found ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                        final String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        if (cursor != null) {
                            cursor.close();
                        }
                        LogUtil.eLog("weiboaddactivity", "picturePath == " + picturePath);
                        if (picturePath == null) {
                            MessageUtil.showMsg(this, "无法读取所选图片");
                            break;
                        }
                        final File selectPic = new File(picturePath);
                        if (selectPic != null) {
                            // Like the camera case, this writes a compressed .JPEG beside the
                            // chosen picture, but the gallery original is left in place.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String path = selectPic.getParent();
                                    String name = FileUtil.trimExtension(selectPic.getName());
                                    BitmapUtil.savePicToSDCard(BitmapUtil.decodeBitmapFromSDCard(picturePath, 480, 800),
                                            path, name, true, 80);//80%质量压缩
                                    filePath = path + "/" + name + ".JPEG";
                                    mHandler.sendEmptyMessage(REFRESH_PICTURE);
                                }
                            }).start();
                        }
                    }
                    break;
                // ImageBrowserActivity returns its current photo list inside a WorkPointData,
                // which replaces imagesPaths completely. For example, a photo removed in the
                // browser disappears here too.
                case REFRESH_PICTURE://刷新照片
                    WorkPointData point_data = (WorkPointData) data.getSerializableExtra("point_data");
                    imagesPaths.clear();
                    for (String path : point_data.photos) {
                        imagesPaths.add(path);
                    }
                    addImage();
                    break;
            }
        }
    }

    /**
     * 将图片添加到布局
     */
    private void addImage() {
        mPhotosLayout.removeAllViews();
        recycledBitmap();
        int i = 0;
        for (String path : imagesPaths) {
            // Each file is decoded at full size. A path that does not decode is skipped, and the
            // tag counter counts only the images that did decode.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                bitmaps.add(bitmap);
                final ImageView imageView = new ImageView(this);
                imageView.setTag(i);
                // Each thumbnail takes the camera button's size. That size is 0x0 before layout,
                // which is why onCreate defers its rebuild with post.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTakePicture.getWidth(), mTakePicture.getHeight());
                params.setMargins(10, 0, 0, 0);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) imageView.getTag();
                        // Opens the browser at the tapped position. Its result comes back as
                        // REFRESH_PICTURE and replaces the list.
                        Intent intent = new Intent(WeiBoAddActivity.this, ImageBrowserActivity.class);
                        intent.putStringArrayListExtra("imagesPaths", imagesPaths);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, REFRESH_PICTURE);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                });
                mPhotosLayout.addView(imageView);
                i++;
            }
        }
    }

    /**
     * 回收bitmap
     */
    private void recycledBitmap() {
        if (bitmaps.size() != 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            bitmaps.clear();
        }
    }

    /**
     * Handles every postParams and postToServer reply by request code. When a request fails, only
     * handleException runs.
     */
    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            if (requestCode == REQUEST_CODE_WEIBO) {
                try {
                    String status_code = jsonObject.getString("status_code");
                    String message = jsonObject.getString("message");
                    // The server message is shown for both success and failure. Only status "00"
                    // closes the screen, with REFRESH=true so the caller reloads.
                    MessageUtil.showMsg(this, message);
                    if (status_code.equals("00")) {
                        Intent intent = new Intent();
                        intent.putExtra("REFRESH", true);
                        setResult(Activity.RESULT_OK, intent);
                        HRUtils.closeActivity(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_LEAVE_LEADER) {
                try {
                    String status_code = jsonObject.getString("status_code");
                    if (status_code.equals("00")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<WorkLeaveLeader> leaderList = ParseJsonUtil.getList(jsonArray, WorkLeaveLeader.class);
                        // An empty or unparsable leader list returns without opening the dialog or
                        // showing a message.
                        if (leaderList == null || leaderList.size() == 0)
                            return;
                        final SelectCopierDialog copierDialog = new SelectCopierDialog(this, leaderList);
                        copierDialog.setTitle("选择领导");
                        copierDialog.setOnCopierOkClickListener(new SelectCopierDialog.CopierOkClickListener() {
                            @Override
                            public void onOKclick(List<WorkLeaveLeader> leaders) {
                                copierDialog.dismiss();
                                isSelectLeader = true;
                                mAtLeader.setBackgroundResource(R.drawable.weibo_send_range_checked);
                                mSelectedleaders = (ArrayList<WorkLeaveLeader>) leaders;
                                // Joins the chosen names with "、". For example, leaders A and B
                                // show as "A、B", and an empty list shows an empty label.
                                String leadersName = "";
                                for (int i = 0, size = leaders.size(); i < size; i++) {
                                    if (i == 0) {
                                        leadersName = leaders.get(i).user_name;
                                    } else {
                                        leadersName = leadersName + "、" + leaders.get(i).user_name;
                                    }
                                }
                                mAtLeader.setText(leadersName);
                            }
                        });
                        copierDialog.setOnCopierCancleClickListener(new SelectCopierDialog.CopierCancleClickListener() {
                            @Override
                            public void onCancelclick() {
                                copierDialog.dismiss();
                                // Cancel clears the whole selection and restores the button's
                                // default text and background.
                                isSelectLeader = false;
                                mSelectedleaders = null;
                                mAtLeader.setText("选择领导");
                                mAtLeader.setBackgroundResource(R.drawable.weibo_send_range);
                            }
                        });
                        copierDialog.show();
                    } else {
                        MessageUtil.showMsg(this, "获取审批领导失败,请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (requestCode == REQUEST_CODE_QINIU_TOKEN) {
                        if (jsonObject.getString("status_code").equals("00")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Stores the URL prefix and token that uploadImage needs. A status
                            // other than "00" leaves both unset.
                            mQiNiuImageUrl = data.getString("imageUrl");
                            mQiNiuToken = data.getString("token");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            handleException(classSimpleName);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with REFRESH=false so the caller can tell leaving without posting
        // apart from a successful post.
        Intent intent = new Intent();
        intent.putExtra("REFRESH", false);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 图片上传到七牛云服务器
     */
    private void uploadImage() {
        File file = new File(imagesPaths.get(mImageNum));
        if (file != null && file.exists()) {
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(file, mQiNiuImageUrl + mImageNum, mQiNiuToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.statusCode == 200) {
                        QNImagesPaths.add(key);
                        mImageNum++;
                        if (mImageNum < imagesPaths.size()) {
                            uploadImage();
                        } else {
                            uploadData();
                        }
                    } else {
                        MessageUtil.showMsg(WeiBoAddActivity.this, "上传失败,请重试");
                    }
                }
            }, null);
        }
    }

    /**
     * 上传日报或分享内容到服务器
     */
    private void uploadData() {
        JSONObject object = new JSONObject();
        try {
            String content = mWeiBoContent.getText().toString().trim();
            object.put("content", content);
            String send_range;
            if (weibo_type == WEIBO_TYPE_LOG) {
                if (isSelectLeader) {
                    String leaderId = null;
                    // Leader ids are joined with commas. For example, ids 3 and 7 give "3,7".
                    for (int i = 0, size = mSelectedleaders.size(); i < size; i++) {
                        if (i == 0) {
                            leaderId = mSelectedleaders.get(i).user_id.toString();
                        } else {
                            leaderId = leaderId + "," + mSelectedleaders.get(i).user_id.toString();
                        }
                    }
                    object.put("leaders", leaderId);
                } else {
                    MessageUtil.showMsg(WeiBoAddActivity.this, "请选择领导");
                    return;
                }
                // For a log with neither box checked, send_range stays null. org.json's put with a
                // null value removes the key, so the field is left out.
                send_range = null;
                if (mAtCompany.isChecked() && mAtDepartment.isChecked()) {
					/*
					 * "1" 全公司 "2" 本部门 "1、2" 全公司和本部门
					 */
                    send_range = "1、2";
                } else if (mAtCompany.isChecked() && !mAtDepartment.isChecked()) {
                    send_range = "1";
                } else if (!mAtCompany.isChecked() && mAtDepartment.isChecked()) {
                    send_range = "2";
                }
                object.put("send_range", send_range);
            }
            if (weibo_type == WEIBO_TYPE_SHARE) {
                if (mAtCompany.isChecked() && mAtDepartment.isChecked()) {
                    send_range = "1、2";
                } else if (mAtCompany.isChecked() && !mAtDepartment.isChecked()) {
                    send_range = "1";
                } else if (!mAtCompany.isChecked() && mAtDepartment.isChecked()) {
                    send_range = "2";
                } else {
                    MessageUtil.showMsg(WeiBoAddActivity.this, "请选择发布范围");
                    return;
                }
                object.put("send_range", send_range);
                // Leaders are optional for a share and are added only if a selection exists.
                if (isSelectLeader) {
                    String leaderId = null;
                    for (int i = 0, size = mSelectedleaders.size(); i < size; i++) {
                        if (i == 0) {
                            leaderId = mSelectedleaders.get(i).user_id.toString();
                        } else {
                            leaderId = leaderId + "," + mSelectedleaders.get(i).user_id.toString();
                        }
                    }
                    object.put("leaders", leaderId);
                }
            }
            // work_y carries the latitude and work_x the longitude, along with the address shown
            // earlier.
            if (isShowLocation) {
                object.put("work_y", mLatitude);
                object.put("work_x", mLongitude);
                object.put("work_address", mAddressStr);
            }
            if (QNImagesPaths.size() != 0) {
                // Each uploaded key becomes an object {"image_path": key}, in the order the images
                // were uploaded.
                JSONArray array = new JSONArray();
                for (String path : QNImagesPaths) {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put("image_path", path);
                    array.put(imageObject);
                }
                object.put("images", array);
            }
            object.put("device_type", "Android");
            String url = "";
            if (weibo_type == WEIBO_TYPE_LOG) {
                url = API.ADD_WEIBO_LOG;
            } else if (weibo_type == WEIBO_TYPE_SHARE) {
                url = API.ADD_WEIBO_SHARE;
            }
            postToServer(url, object, REQUEST_CODE_WEIBO, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
