/*
 * Runs the scan-to-clock-in screen. One tab shows the company QR code fetched from the server. The
 * other runs the camera decoder, and each decoded code is posted as a clock-in with the address,
 * coordinates and the matching work point. onCreate starts both server fetches, a one-second
 * ticker that drives the on-screen clock through the main-thread handler, and location updates
 * that recompute distance and point_id from the loaded points. Both replies arrive in
 * handleServerData, which re-arms scanning through isFirstScan and START_PREVIEW. Non-leaders may
 * clock in only once per five minutes, checked against the time saved under "ct".
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.zxing.client.android.QRCodeReaderView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.http.HRClient;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码打卡
 */
public class NewQRCodeCheckActivity extends BDLocationActivity implements QRCodeReaderView.OnQRCodeReadListener,View.OnClickListener {

    private static final String TITLE = "扫码打卡";
    /**
     * Request codes are passed to postToServer and matched in handleServerData to tell the
     * work-point reply from the clock-in reply.
     */
    private static final int REQUEST_CODE_GET_CHECK_POINT = 0;
    private static final int REQUEST_CODE_COMMIT_DATA = 2000;
    /**
     * Message codes for handler: one clock tick, and a delayed restart of the camera preview.
     */
    private static final int UPDATE_TIME = 10000;
    private static final int START_PREVIEW =20000;
    private QRCodeReaderView mDecoderView;
    /**
     * Both are set by calculateDistance on each location fix and sent with the clock-in. point_id
     * is the matched point or -1 for none, and distance is the last distance that loop computed.
     */
    private double distance;
    private int point_id;
    private RelativeLayout mScanLayout;
    private RelativeLayout mScanFrame;
    private TextView mResult;
    private ImageView mQRCodeImage;
    /**
     * 合成接口调用类
     */
    protected SpeechSynthesizer mTts;


    private String voicer = "xiaoyan";
    /**
     * Filled only by a successful work-point reply and cleared at the start of each fetch, so
     * until that reply every distance check finds no point.
     */
    private ArrayList<WorkPoint> points = new ArrayList<>();
    private TextView mCurrentHourMinute;
    private TextView mSecond;
    private TextView mWeek;
    private TextView mDate;
    private DateFormat formatHourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private DateFormat formatSecond = new SimpleDateFormat("ss", Locale.CHINA);
    private DateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    /**
     * Taken from the device time when the activity is built and then advanced only by the ticker;
     * the system clock is never read again.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Ticks the clock once a second until onDestroy interrupts it.
     */
    private Thread mTimeThread;
    /**
     * Guards non-leader scans so one read triggers one submission; it is reset to true once that
     * read has its answer (a clock-in, a refusal, a failure or the 5-minute wait).
     */
    private boolean isFirstScan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_qrcode_check);
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        setParam(mTts);
        initHeader(TITLE);
        // Each fix re-runs the match against the points loaded so far, so distance and point_id
        // follow the latest position. A fix that arrives before the points gives point_id -1 and
        // distance 0, because the loop never runs.
        setLocationEnable(new ReceiveLocationListener() {
            @Override
            public void onPermissionFailed() {

            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                calculateDistance(new LatLng(mLatitude, mLongitude), points);
            }
        });
        initViews();
        initDate();
        // Ticker thread; it posts UPDATE_TIME once a second until onDestroy interrupts it.
        mTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        // An interrupt that lands outside sleep leaves the thread's interrupt flag
                        // set, so the next sleep throws at once and the loop still ends.
                        handler.sendEmptyMessage(UPDATE_TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mTimeThread.start();

        // Both requests are sent once per creation: the image fills the QR tab, and the work
        // points feed calculateDistance.
        getQRCodeImage();
        getWorkPoints();
    }

    /**
     * Created with the activity on the main thread, so messages posted by the ticker thread run on
     * the main thread, where the views and the calendar are touched.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case UPDATE_TIME:
                    // Adds exactly one second per tick, ignoring any delay in sleep or in message
                    // delivery; only the main thread touches the calendar.
                    calendar.add(Calendar.SECOND, 1);
                    initDate();
                    break;
                // Posted 4 seconds after a leader's accepted clock-in or any refused clock-in, to
                // reopen the camera for the next scan.
                case START_PREVIEW:
                    startPreview();
                    break;
            }
        }
    };

    /**
     * 参数设置
     */
    private void setParam(SpeechSynthesizer param) {
            // A null synthesizer is left untouched; every later speak call also checks mTts for
            // null.
            if (param != null) {
                // 设置合成
                param.setParameter("engine_type", "cloud");
                // 设置发音人
                param.setParameter("voice_name", voicer);
                // 设置合成语速
                param.setParameter("speed", "50");
                // 设置合成语调
                param.setParameter("pitch", "50");
                // 设置合成音量
                param.setParameter("volume", "100");
                // 设置播放器音频流类型
                param.setParameter("stream_type", "1");
            }
    }

    private void initViews() {
        mScanLayout = (RelativeLayout) findViewById(R.id.rl_new_qrcode_scan_layout);
        mQRCodeImage = (ImageView) findViewById(R.id.iv_new_qrcode_image);
        // The screen opens on the QR-image tab with the scanner hidden.
        mScanLayout.setVisibility(View.GONE);
        mQRCodeImage.setVisibility(View.VISIBLE);
        findViewById(R.id.show_qrcode_image).setOnClickListener(this);
        findViewById(R.id.show_qrcode_scan).setOnClickListener(this);
        mDecoderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mDecoderView.setOnQRCodeReadListener(this);
        // Camera errors reported by the decoder show a non-cancelable dialog whose only button
        // leaves the screen.
        mDecoderView.setHandleException(new QRCodeReaderView.HandleException() {

            @Override
            public void handleException() {
                new AlertDialog.Builder(NewQRCodeCheckActivity.this).setTitle("提示")
                        .setMessage("未检测到可用摄像头或已被权限管理软件禁用,如禁用请打开后重试。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        }).setCancelable(false).create().show();
            }
        });
        mResult = (TextView) findViewById(R.id.qrcode_result);
        mScanFrame = (RelativeLayout) findViewById(R.id.rl_qrcode_frame);

        mCurrentHourMinute = (TextView) findViewById(R.id.tv_current_hour_minute);
        mSecond = (TextView) findViewById(R.id.tv_current_second);
        mWeek = (TextView) findViewById(R.id.tv_current_week);
        mDate = (TextView) findViewById(R.id.tv_current_date);
    }

    /**
     * Renders the calendar into the four clock views; called once at startup and then on every
     * tick.
     */
    private void initDate() {
        mCurrentHourMinute.setText(formatHourMinute.format(calendar.getTime()));
        mSecond.setText(formatSecond.format(calendar.getTime()));
        mWeek.setText(DateUtil.getWeek(calendar));
        mDate.setText(formatDate.format(calendar.getTime()));
    }

    private void getQRCodeImage() {
        HRClient.getClient(this).get(API.QRCODE_IMAGE, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // An empty body shows a placeholder icon; a body that does not decode to a
                    // bitmap leaves the view unchanged.
                    if (responseBody ==null || responseBody.length==0){
                        mQRCodeImage.setImageDrawable(getResources().getDrawable(R.drawable.no_qrcode_icon));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                        if (bitmap!=null){
                            mQRCodeImage.setImageBitmap(bitmap);
                        }
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is skipped if the activity is already finishing; closing it closes
                // the screen.
                if (!isFinishing()) {
                    CommonTipsDialog dialog = new CommonTipsDialog(NewQRCodeCheckActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("企业二维码获取失败,请重试");
                    dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            HRUtils.closeActivity(NewQRCodeCheckActivity.this);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * 拿到用户的打卡点
     */
    private void getWorkPoints() {
        // Cleared first so that a retry from the failure dialog does not add a second copy of the
        // points.
        points.clear();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", HRApp.mSysUser.id);
            params.put("point_type", "APP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToServer(API.GET_CHECK_POINT_URL, params, REQUEST_CODE_GET_CHECK_POINT, null);
    }

    /**
     * 计算打卡点位置与当前位置的间距
     *
     * @param currentLatLng 当前位置
     * @param points        打卡点的位置
     */
    private void calculateDistance(LatLng currentLatLng, List<WorkPoint> points) {
        // Picks the first point, in server order, whose own radius contains the position; latitude
        // comes from point_y and longitude from point_x. If none match, point_id stays -1 and
        // distance keeps the value for the last point tried. For example, points at 800 m and 300
        // m, both with 200 m radii, leave distance at 300.
        point_id = -1;
        distance = 0;
        LatLng p = null;
        for (WorkPoint point : points) {
            p = new LatLng(Double.parseDouble(point.point_y), Double.parseDouble(point.point_x));
            distance=DistanceUtil.getDistance(currentLatLng, p);
            // The comparison is strict, so a position exactly on the radius does not count as
            // inside.
            if (distance < point.distance) {
                point_id=point.id;
                break;
            }
        }
    }

    /**
     * 打卡
     *
     * @param content 二维码内容
     */
    private void commitData(String content) {
        content = Utils.replaceBlank(content);
        try {
            JSONObject params = new JSONObject();
            params.put("work_address", mAddressStr);
            params.put("work_x", mLongitude);
            params.put("work_y", mLatitude);
            params.put("distance", distance);
            // For -1 the ternary yields a null Integer, which selects put(String, Object);
            // org.json drops a key put with null, so no point id is sent.
            params.put("point_id", point_id==-1? null : point_id) ;
            // Sends only the text after the first "&v=", e.g. "...?a=1&v=XYZ" sends "XYZ".
            params.put("content", content.substring(content.indexOf("&v=")+3, content.length()));
            postToServer(API.QRCODE_CHECK_URL, params, REQUEST_CODE_COMMIT_DATA, "正在提交信息...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        // A failed clock-in goes into the switch too, where its branch re-arms the scan.
        if (isSuccess || requestCode == REQUEST_CODE_COMMIT_DATA) {
            switch (requestCode) {
                case REQUEST_CODE_GET_CHECK_POINT:
                    try {
                        // A "00" status with an empty data array leaves points empty, so every
                        // later clock-in goes out without a point id.
                        if (jsonObject.getString("status_code").equals("00")) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array == null || array.length() == 0) {
                                point_id=-1;
                                return;
                            }
                            points.addAll(ParseJsonUtil.getList(array, WorkPoint.class));
                        } else {
                            MessageUtil.showMsg(NewQRCodeCheckActivity.this, jsonObject.getString("message"));
                            CommonTipsDialog tipsDialog = new CommonTipsDialog(this);
                            tipsDialog.setTitle("提示");
                            tipsDialog.setMessage("打卡点信息获取失败,请重试");
                            tipsDialog.setCancelable(false);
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
                case REQUEST_CODE_COMMIT_DATA:
                    // isSuccess only means the request completed; the status code still decides
                    // whether the clock-in was accepted.
                    if (isSuccess) {
                        String status_code ;
                        String message;
                        try {
                            status_code = jsonObject.getString("status_code");
                            message = jsonObject.getString("message");
                            if (status_code.equals("00")) {
                                // Shows the name and time the server recorded and speaks the
                                // server's message.
                                String user_name= jsonObject.getJSONObject("data").getString("user_name");
                                String work_datetime=jsonObject.getJSONObject("data").getString("work_datetime");
                                mResult.setText(user_name+"\n"+work_datetime);
                                if(mTts!=null){
                                    mTts.startSpeaking(message,null);
                                }
                                // Leaders get the camera back after 4 seconds. Non-leaders save
                                // the recorded time under "ct" for the five-minute check in
                                // onQRCodeRead, and the preview stays stopped.
                                if (HRApp.mSysUser.isLeader){ //管理员不进行打卡时间限制
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(START_PREVIEW);
                                        }
                                    },4000);
                                } else {
                                    PreferencesUtil.setValue("ct",work_datetime);
                                    isFirstScan=true;
                                }
                            } else {
                                // A refused clock-in re-arms the guard, speaks the refusal and
                                // reopens the camera after 4 seconds.
                                isFirstScan=true;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(START_PREVIEW);
                                    }
                                },4000);
                                if(mTts!=null){
                                    mTts.startSpeaking(message,null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request reopens the camera at once, with no 4-second pause.
                        handleException(classSimpleName);
                        startPreview();
                        isFirstScan=true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A failed work-point fetch only reports the error; no retry is started here.
            handleException(classSimpleName);
        }
    }

    /**
     * Both act on the decoder's camera manager; onQRCodeRead stops the preview on every read, so
     * one code is not read again while its submission is pending.
     */
    private void startPreview() {
        mDecoderView.getCameraManager().startPreview();
    }
    private void stopPreview() {
        mDecoderView.getCameraManager().stopPreview();
    }

    /**
     * Leaders submit every read, with no guard and no time limit. For everyone else, isFirstScan
     * lets one read through until its answer re-arms it, and a saved "ct" time blocks a new
     * clock-in until more than five whole minutes have passed.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        stopPreview();//停止扫码
        if (HRApp.mSysUser.isLeader) {
            commitData(text);
        } else {
            if (isFirstScan){
                isFirstScan=false;
                String ct = PreferencesUtil.getString("ct");
                if (TextUtils.isEmpty(ct)) {
                    commitData(text);
                } else {
                    String dateString = DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss");
                    long diff = DateUtil.getDateDiff(ct, dateString);
                    // toMinutes truncates: 5 min 50 s gives 5, which is not above 5, so it is
                    // refused; 3 min 40 s gives 3 and a stated wait of 2 minutes.
                    long diffMin = TimeUnit.MILLISECONDS.toMinutes(diff);
                    if (diffMin > 5) { //允许第二次签到,距离上次签到时间超过5分钟
                        commitData(text);
                    } else {
                        // The preview stays stopped, so scanning resumes only via the tabs.
                        isFirstScan=true;
                        MessageUtil.showMsg(this, "您已打卡成功," + "请" + (5 - diffMin) + "分钟后操作");
                        if(mTts!=null){
                            mTts.startSpeaking("您已打卡成功," + "请" + (5 - diffMin) + "分钟后操作",null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cameraNotFound() {
        // Closing this dialog ends the activity.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("抱歉，没有找到可用设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.gc();
                    }
                }).create().show();
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the activity is paused.
        stopPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPreview();
        if (null != mTts) {
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }
        }
        // Nulled after stopping; onRestart creates it again for the results after the return.
        mTts=null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recreates the synthesizer that onStop nulled, with the same settings.
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        setParam(mTts);
    }

    @Override
    protected void onDestroy() {
        // Ends the ticker so it stops posting clock updates once the screen is destroyed.
        mTimeThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.show_qrcode_image:
                // Each tab acts only when it is not already shown, so repeated taps neither
                // restart nor stop the camera.
                if (mQRCodeImage.getVisibility()!=View.VISIBLE) {
                    stopPreview();
                    mScanLayout.setVisibility(View.GONE);
                    mQRCodeImage.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.show_qrcode_scan:
                if (mScanLayout.getVisibility()!=View.VISIBLE){
                    startPreview();
                    mScanLayout.setVisibility(View.VISIBLE);
                    mQRCodeImage.setVisibility(View.GONE);
                    // One-shot listener: after layout it sets the frame's width equal to its
                    // measured height (600 px tall gives 600×600), then removes itself so the
                    // layout pass this change triggers does not run it again.
                    mScanFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int height = mScanFrame.getHeight();
                            LogUtil.eLog("NewQRCodeCheckActivity","---===height===---"+height);
                            mScanFrame.setLayoutParams(new LinearLayout.LayoutParams(height,height));// 将RelativeLayout的宽等于高
                            mScanFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
                break;
        }
    }
}
