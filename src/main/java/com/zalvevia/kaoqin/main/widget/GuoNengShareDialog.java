/*
 * Offers four share targets (QQ friends, Qzone, WeChat friends and WeChat Moments) for a fixed
 * title, summary, target link and image. The constructor registers the QQ and WeChat SDK objects
 * before it inflates the layout. The two QQ buttons build a Bundle and hand it to a share method
 * that calls the QQ SDK from a new thread, and the results appear as toasts on the UI thread. The
 * two WeChat buttons share doShareToWX, which differs only in the target scene. The context passed
 * in must be an Activity, because the QQ paths cast it.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.API;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享对话框
 */
public class GuoNengShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Static and public, and replaced by each new dialog in registerApp; mQQShare is built from
     * its token.
     */
    public static QQAuth mQQAuth;         // 用于Token的获取与保存、OpenId的获取保存
    private Tencent mTencent;
    private IWXAPI api;
    private QQShare mQQShare;
    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Kept for resource access and for the Activity cast in the QQ paths.
     */
    private Context mContext;
    private static final String SHARE_TITLE = "远程考勤"; // 分享的标题
    private static final String SHARE_URL = "http://www.share-site.example/"; // 分享的跳转的目标url
    private static final String SHARE_CONTENT = "远程考勤是一款基于云计算和移动互联网技术的新一代考勤系统，让您随时随地打卡考勤，亲，快去试试吧！"; // 分享的描述信息
    /**
     * 微信分享：分享的缩略图的宽度
     */
    private static final int THUMB_SIZE = 150;
    /**
     * 发表QQ好友说说的标识
     */
    private int mQQShareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /**
     * QQ分享的额外标识
     */
    private int mExtraFlag = 0x00;
    /**
     * 发表QQ空间说说的标识
     */
    private int mQQZoneShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
    /**
     * 在Toast时使用这个，方便控制
     */
    private static Toast mToast;

    public GuoNengShareDialog(Context context) {
        super(context, R.style.common_dialog_style);
        this.mContext = context;
        // Registration runs first, so the SDK fields are assigned before any button is wired.
        registerApp(context);   // 注册APP
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_share, null);

        layout.findViewById(R.id.tv_share_qq).setOnClickListener(this);
        layout.findViewById(R.id.tv_share_qzone).setOnClickListener(this);
        layout.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        layout.findViewById(R.id.tv_share_wxcircle).setOnClickListener(this);

        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }


    @Override
    public void onClick(View v) {
        // Each case either builds share parameters and hands them off or calls doShareToWX; no
        // branch dismisses, so the dialog stays open after a share.
        switch (v.getId()) {
            case R.id.tv_share_qq:
                // Only QQ friends get the app name, key type and extra flag; the type and flag
                // come from fields that default to the SDK's default type and 0.
                Bundle params = new Bundle();
                params.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_URL);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, SHARE_CONTENT);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                        API.GUONENG_IMAGE_SHARE_URL);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, SHARE_TITLE);
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, mQQShareType);
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);
                // The cast throws ClassCastException if the dialog was built with a non-Activity
                // context.
                doShareToQQ(params, (Activity) mContext);
                break;
            case R.id.tv_share_qzone:
                // QQ空间分享。
                Bundle qqZoneparams = new Bundle();
                // Qzone takes the image as a list of URLs, whereas QQ friends take a single URL
                // string.
                qqZoneparams.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, mQQZoneShareType);
                qqZoneparams.putString(QzoneShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
                qqZoneparams.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, SHARE_CONTENT);
                qqZoneparams.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, SHARE_URL);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(API.GUONENG_IMAGE_SHARE_URL);
                qqZoneparams.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
                doShareToQzone(qqZoneparams, (Activity) mContext);
                break;
            case R.id.tv_share_wechat:  // 分享到微信好友
                doShareToWX(false);
                break;
            case R.id.tv_share_wxcircle:    // 分享到朋友圈
                doShareToWX(true);
                break;
        }
    }

    /**
     * 分享到QQ好友
     *
     * @param params
     */
    private void doShareToQQ(final Bundle params, final Activity activity) {
        // shareToQQ is called from a fresh thread. The callbacks go through showToast, which posts
        // back to the UI thread, so they work whichever thread they arrive on.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mQQShare.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        showToast(activity, "取消分享");
                    }

                    @Override
                    public void onComplete(Object response) {
                        showToast(activity, "分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        showToast(activity, "分享失败");
                    }
                });
            }
        }).start();

    }

    /**
     * 分享到QQ空间
     *
     * @param params
     */
    private void doShareToQzone(final Bundle params, final Activity activity) {
        // Uses the same thread and toast pattern as doShareToQQ, but shares through the Tencent
        // instance rather than QQShare.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQzone(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        showToast(activity, "取消分享");
                    }

                    @Override
                    public void onComplete(Object response) {
                        showToast(activity, "分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        showToast(activity, "分享失败");
                    }
                });
            }
        }).start();

    }

    /**
     * 分享到微信的方法
     *
     * @param flag true:分享到朋友圈，false:分享到微信好友
     */
    private void doShareToWX(boolean flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SHARE_URL;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = SHARE_TITLE;
        msg.description = SHARE_CONTENT;

        // The drawable is scaled to a 150 x 150 thumbnail, and the full bitmap is recycled right
        // after scaling, so it must not be used past that point.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.guoneng);

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // Sends the request to WeChat through the api registered in the constructor.
        api.sendReq(req);
    }

    /**
     * Builds a request tag by appending the current time in milliseconds to the type: type webpage
     * at 123 ms gives webpage123, and a null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 在进入分享之前进行的Api对象注册
     */
    private void registerApp(Context context) {
        // QQAuth is created with the application context, while Tencent and QQShare get the
        // context passed in.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        //注册QQ的API
        mQQShare = new QQShare(context, mQQAuth.getQQToken());

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Posts to the UI thread, so callers on any thread may use it. The static mToast is shared by
     * every dialog instance: a new message cancels the previous toast first, so rapid results
     * replace each other instead of queuing.
     */
    private void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
