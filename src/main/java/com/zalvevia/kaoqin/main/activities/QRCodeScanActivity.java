/*
 * Shows a camera QR scanner with a ticking clock and, when a code is decoded, posts the text after
 * "&v=" together with the passed-in address, coordinates and point id to the check-in endpoint,
 * then shows and speaks the server's reply. Intent extras read in onCreate choose the mode: leader
 * scans submit every time and reopen the camera 4 seconds after each reply, while other users are
 * held to a five-minute gap measured from the last check-in time saved under "ct". A background
 * thread posts UPDATE_TIME once a second to the main-thread handler, which advances the calendar
 * and redraws the clock. The synthesizer is released in onStop and rebuilt in onRestart.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.QRCodeReaderView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描界面
 */
public class QRCodeScanActivity extends HRBaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private static final String TITLE = "二维码扫描";

    /**
     * 扫描成功后提交数据的请求码
     */
    private static final int REQUEST_CODE_COMMIT_DATA = 2000;

    /**
     * Handler消息码
     */
    private static final int UPDATE_TIME = 10000;//更新时间
    /**
     * Sent by the 4-second delayed runnables in handleServerData so the camera is restarted on the
     * main thread.
     */
    private static final int START_PREVIEW = 20000;//开始预览

    /**
     * 扫描红线控件
     */
    private ImageView line_image;

    /**
     * 扫描结果显示控件
     */
    private TextView mResult;

    /**
     * 扫描二维码控件
     */
    private QRCodeReaderView mDecoderView;

    /**
     * 当前时间和秒的显示控件
     */
    private TextView mCurrentHourMinute;
    private TextView mSecond;

    /**
     * 当前星期几的显示控件
     */
    private TextView mWeek;

    /**
     * 显示当前日期的控件
     */
    private TextView mDate;

    /**
     * 讯飞语音朗读控件实例
     */
    protected SpeechSynthesizer mTts;

    /**
     * 发音人
     */
    private String voicer = "xiaoyan";

    /**
     * 显示时间的格式化对象
     */
    private DateFormat formatHourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * All three formats read the same calendar field, so hour-minute, seconds and date always come
     * from one instant.
     */
    private DateFormat formatSecond = new SimpleDateFormat("ss", Locale.CHINA);
    private DateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    /**
     * Taken once at creation and moved forward one second per UPDATE_TIME message, so the clock
     * shows the start time plus the number of ticks handled, not a fresh system-clock reading.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * 更新时间的线程, onDestroy 时结束
     */
    private Thread mTimeThread;

    /**
     * 打卡地址
     */
    private String address;
    // 经纬度
    private double longitude;
    /**
     * Sent as work_x and work_y; a missing extra gives 0.
     */
    private double latitude;
    // 是不是自由区域
    private boolean isFreedom = false;
    // 是否指定地点
    private boolean isNormal = false;
    // 点位id
    private int point_id;
    // 领导是否可以连续多次扫描
    private boolean isLeader = false;

    // 首次扫描标志位
    private boolean isFirstScan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodescan);

        // 初始化数据
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        address = getIntent().getStringExtra("address");
        isFreedom = getIntent().getBooleanExtra("isFreedom", false);
        // A free area overrides the isNormal and point_id extras: it is treated as normal with no
        // point id.
        if(isFreedom){
            isNormal = true;
            point_id = -1;
        }else{
            isNormal = getIntent().getBooleanExtra("isNormal", false);
            // When not normal, point_id keeps its default of 0.
            if(isNormal){
                point_id = getIntent().getIntExtra("point_id", -1);
            }
        }

        // 初始化语音
        SpeechUtility.createUtility(QRCodeScanActivity.this,
                "appid=YOUR_APP_ID");
        //1.创建SpeechSynthesizer对象,第二个参数:本地合成时传InitListener
        mTts = SpeechSynthesizer.createSynthesizer(QRCodeScanActivity.this, null);

        setParam(mTts);

        initHeader(TITLE);
        initViews();
        initDate();

        // 启动线程更新时间
        mTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only by interruption from onDestroy; an interrupt that lands
                // during sendEmptyMessage leaves the flag set, so the next sleep throws at once
                // and the thread returns.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        // The handler was created on the main thread, so the clock views are
                        // updated there rather than on this worker thread.
                        handler.sendEmptyMessage(UPDATE_TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mTimeThread.start();
    }

    /**
     * Values are passed as strings; volume is on a 0 to 100 scale.
     */
    private void setParam(SpeechSynthesizer mTts) {
        // onRestart can call this with a freshly created synthesizer, and a null check keeps a
        // failed creation from crashing here.
        if (mTts != null) {
            //2.合成参数设置
            mTts.setParameter("engine_type", "cloud");//设置使用云端引擎
            mTts.setParameter("voice_name", voicer);//设置发音人
            mTts.setParameter("speed", "50");//设置语速
            mTts.setParameter("pitch", "50");//设置音调
            mTts.setParameter("volume", "100");//设置音量，范围0~100
            mTts.setParameter("stream_type", "1");//设置播放器音频流类型
        }
    }

    // 初始化控件
    private void initViews() {
        mDecoderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mDecoderView.setOnQRCodeReadListener(this);
        // The dialog cannot be cancelled, so its button, which goes back, is the only way out of
        // the screen when the camera cannot be opened.
        mDecoderView.setHandleException(new QRCodeReaderView.HandleException() {

            @Override
            public void handleException() {
                AlertDialog dialog = new AlertDialog.Builder(QRCodeScanActivity.this).setTitle("提示")
                        .setMessage("未检测到可用摄像头或已被权限管理软件禁用,如禁用请打开后重试。")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                }).setCancelable(false).create();
                dialog.show();
            }

        });


        mResult = (TextView) findViewById(R.id.qrcode_result);

        line_image = (ImageView) findViewById(R.id.red_line_image);
        // The scan-line image is hidden from the start and is not shown again in this class.
        line_image.setVisibility(View.INVISIBLE);

        mCurrentHourMinute = (TextView) findViewById(R.id.tv_current_hour_minute);
        mSecond = (TextView) findViewById(R.id.tv_current_second);
        mWeek = (TextView) findViewById(R.id.tv_current_week);
        mDate = (TextView) findViewById(R.id.tv_current_date);
    }

    // 更新并显示当前时间
    private void initDate() {
        // Formats the calendar field rather than the current clock, so it must run after each
        // one-second advance to keep the display moving.
        mCurrentHourMinute.setText(formatHourMinute.format(calendar.getTime()));
        mSecond.setText(formatSecond.format(calendar.getTime()));
        mWeek.setText(DateUtil.getWeek(calendar));
        mDate.setText(formatDate.format(calendar.getTime()));
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // Stops decoding first so that the same code is not read again while the request, the time
        // check or the wait message is in progress.
        stopPreview();

        // 领导考勤无时间限制,可以正常提交
        if(isLeader){
            // Leader scans skip both the five-minute check and isFirstScan, so every decoded code
            // is submitted.
            commitData(text);
        }else if(isFirstScan){ // 普通打卡需要验证时间
            isFirstScan = false;

            // 取上次打卡时间,并做判断
            String check_time = PreferencesUtil.getString("ct");

            // 如果还没有上传过数据,可以直接提交
            if (TextUtils.isEmpty(check_time)) {

                // No saved "ct" value means no earlier check-in on this device, so there is
                // nothing to wait for.
                commitData(text);

            } else {

                // getDateDiff is compared with 5 * 60 * 1000, so its result is taken in
                // milliseconds between the stored time and this one.
                String current_time = DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss");
                // 计算与现在的时间间隔
                long interval = DateUtil.getDateDiff(check_time, current_time);
                // 如果没超过五分钟,给出提示
                if (interval > 5 * 60 * 1000) {
                    commitData(text);
                } else {
                    // Re-arms the check so the next scan is measured against the same saved time
                    // again.
                    isFirstScan = true;
                    // Minutes left use integer division: interval 130000 ms gives 130000 / 60000 =
                    // 2, so the message says 3 minutes; 290000 ms gives 4, so it says 1.
                    MessageUtil.showMsg(QRCodeScanActivity.this, "您已打卡成功,请" + (5 - (interval / (60 * 1000))) + "分钟后操作");
                    if (mTts != null) {
                        mTts.startSpeaking("您已打卡成功,请" + (5 - (interval / (60 * 1000))) + "分钟后操作", null);
                    }
                }
            }
        }
    }

    // 提交数据
    private void commitData(String text){

        // 去掉字符串中的空格
        String newText = Utils.replaceBlank(text);

        // Whitespace is stripped first, so "&v=" is found even if the decoded text holds spaces;
        // for "id&v=XYZ" content becomes "XYZ".
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("work_address", address);
            jsonObject.put("work_x", longitude);
            jsonObject.put("work_y", latitude);
            if(point_id == -1){
                // org.json removes a key whose value is put as null, so no point id is sent for a
                // free area.
                jsonObject.put("point_id", null);
            }else{
                jsonObject.put("point_id", point_id);
            }
            jsonObject.put("content", newText.substring(newText.indexOf("&v=") + 3, newText.length()));

            // The reply arrives in handleServerData under REQUEST_CODE_COMMIT_DATA.
            postToServer(API.QRCODE_CHECK_URL, jsonObject, REQUEST_CODE_COMMIT_DATA, "正在提交信息...");

        } catch (Exception e) {
            // Any exception while building the body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void cameraNotFound() {
        // Reached through QRCodeReaderView's listener; confirming closes the screen.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("抱歉，没有找到可用设备")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.gc();
                            }
                        }).create();
        dialog.show();
    }

    // 开始扫描
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stopPreview in onPause, so the camera runs only while the screen is in
        // the foreground.
        startPreview();
    }

    // 停止扫描
    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    // 释放播放器资源
    @Override
    protected void onStop() {
        super.onStop();
        // 3.关闭扫描
        stopPreview();
        // 4.释放播放器资源
        if (mTts != null && mTts.isSpeaking()) {
            // Stops any message still playing before the reference is dropped below.
            mTts.stopSpeaking();
        }
        // Cleared in onStop; onRestart creates it again for the results after the return.
        mTts = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before onResume on a return, so replies that arrive after the user comes back can
        // be spoken again.
        mTts = SpeechSynthesizer.createSynthesizer(QRCodeScanActivity.this, null);
        setParam(mTts);
    }

    // 结束更新时间的线程
    @Override
    protected void onDestroy() {
        // Interrupting ends the clock thread so it stops posting UPDATE_TIME once the activity is
        // gone.
        mTimeThread.interrupt();
        super.onDestroy();
    }

    // 开始捕获
    private void startPreview() {
        mDecoderView.getCameraManager().startPreview();
    }

    // 停止捕获
    private void stopPreview() {
        mDecoderView.getCameraManager().stopPreview();
    }

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * every message is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case UPDATE_TIME:// 更新时间
                    // Adds exactly one second per tick; for example 09:15:59 becomes 09:16:00 and
                    // both clock views change together.
                    calendar.add(Calendar.SECOND, 1);
                    initDate();
                    break;

                case START_PREVIEW:// 开始检测
                	startPreview();
                    break;
            }
        }

    };



    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {

        switch (requestCode) {

            case REQUEST_CODE_COMMIT_DATA:

                // isSuccess false means the request itself failed; the else branch reports it,
                // reopens the camera and re-arms the non-leader check.
                if (isSuccess) {
                    try {
                        String status_code = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // "00" is the only status treated as a successful check-in; any other
                        // status is a refusal whose message is spoken.
                        if (status_code.equals("00")) {

                            // 显示扫描结果
                            String user_name = jsonObject.getJSONObject("data").getString("user_name");
                            String work_datetime = jsonObject.getJSONObject("data").getString("work_datetime");
                            // Name and check-in time from the reply's data object are shown on two
                            // lines.
                            mResult.setText(user_name + "\n" + work_datetime);

                            // 语音提示
                            if (mTts != null) {
                                mTts.startSpeaking(message, null);
                            }

                            // 因为是领导考勤,所以稍后可以进入下一次扫描
                            if(isLeader){
                                // 启动定时任务
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Leaders get the camera back 4 seconds after a successful
                                        // check-in so the next person can scan.
                                        handler.sendEmptyMessage(START_PREVIEW);
                                    }
                                }, 4000);
                            }else{ // 普通员工考勤后,需要5min才能再次考勤
                                // 保存时间
                                PreferencesUtil.setValue("ct", work_datetime);
                                // The work_datetime saved under "ct" just above becomes the start
                                // of the five-minute wait checked in onQRCodeRead.
                                isFirstScan = true;
                            }

                        } else {

                            // After a refusal the flag is re-armed and the camera reopens 4
                            // seconds later through START_PREVIEW.
                            isFirstScan = true;
                            // 启动定时任务
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(START_PREVIEW);
                                }
                            }, 4000);
                            // 语音提示
                            if (mTts != null) {
                                mTts.startSpeaking(message, null);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply missing status_code, message or data fields is only logged here.
                        e.printStackTrace();
                    }
                } else {
                    // The base class reports the failure; the camera restarts at once, without the
                    // 4-second delay used after a reply.
                    handleException(classSimpleName);
                    startPreview();
                    isFirstScan = true;
                }
                break;
        }
    }
}
