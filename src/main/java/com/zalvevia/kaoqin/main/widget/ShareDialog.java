/*
 * Shows a centered dialog with four share targets (QQ, Qzone, WeChat chat and WeChat Moments),
 * each sharing the same title, link and summary. The constructor settles those values, creates the
 * QQ and WeChat SDK handles through registerApp, then inflates the layout and routes every button
 * to onClick. onClick closes the dialog and then either fills a Bundle for a QQ path, which a
 * worker thread hands to the SDK, or builds a WeChat webpage request and sends it at once. QQ
 * results come back through IUiListener callbacks and go to showToast, which posts to the UI
 * thread.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used for resources in doShareToWX, and cast to Activity for both QQ paths, so the dialog
	 * must be built with an Activity.
	 */
	private Context mContext;
	private WindowManager.LayoutParams mLayoutParams;
	private IWXAPI api;
	/**
	 * The title is static, so each new dialog overwrites it for every instance; an empty URL or
	 * text keeps the default.
	 */
	private String SHARE_URL = "http://www.attendance.example";
	private static String SHARE_TITLE;
	private String SHARE_CONTENT = "四周考勤是一款基于云计算和移动互联网技术的新一代考勤系统，让您随时随地打卡考勤，亲，快去试试吧！";
	/**
	 * Replaced each time a dialog is built; its token is what mQQShare is created with.
	 */
	public static QQAuth mQQAuth;
	private QQShare mQQShare;
	/**
	 * These three values go into the QQ and Qzone bundles unchanged; nothing in this class alters
	 * them.
	 */
	private int mQQShareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtraFlag = 0x00;
	private int mQQZoneShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
	private Tencent mTencent;

	/**
	 * Edge length in pixels of the WeChat thumbnail, so any drawable is scaled to 150 x 150.
	 */
	private static final int THUMB_SIZE = 150;
	private LayoutInflater mInflater;
	/**
	 * Static so that a new toast cancels the one still showing, even if another dialog instance
	 * created it.
	 */
	private static Toast mToast;

	public ShareDialog(Context context, String shareUrl, String shareContent) {
		super(context, R.style.common_dialog_style);
		this.mContext = context;
		SHARE_TITLE = context.getResources().getString(R.string.app_name);
		// An empty or null argument keeps the default.
		SHARE_URL = (TextUtils.isEmpty(shareUrl) ? SHARE_URL : shareUrl);
		SHARE_CONTENT = (TextUtils.isEmpty(shareContent) ? SHARE_CONTENT
				: shareContent);
		// Must run before any button can be clicked, since every onClick path uses mQQShare,
		// mTencent or api, which are created here.
		registerApp(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.dialog_share, null);
		layout.findViewById(R.id.tv_share_qq).setOnClickListener(this);
		layout.findViewById(R.id.tv_share_qzone).setOnClickListener(this);
		layout.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
		layout.findViewById(R.id.tv_share_wxcircle).setOnClickListener(this);
		setContentView(layout);
		// The window attributes are read, changed and written back so the dialog sits centered and
		// only as large as its content.
		mLayoutParams = getWindow().getAttributes();
		mLayoutParams.gravity = Gravity.CENTER;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(mLayoutParams);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the share starts, so it is not left behind the SDK's share
		// screen.
		if (isShowing())
			dismiss();
		switch (v.getId()) {
		case R.id.tv_share_qq:
			final Bundle qqParams = new Bundle();
			qqParams.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
			qqParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_URL);
			qqParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, SHARE_CONTENT);
			qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
					API.IMAGE_SHARE_URL);
			qqParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, SHARE_TITLE);
			qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, mQQShareType);
			qqParams.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);
			doShareToQQ(qqParams, (Activity) mContext);
			break;

		case R.id.tv_share_qzone:
			final Bundle qqZoneparams = new Bundle();
			// Qzone takes literal key names here, and its image goes in as a one-element list
			// rather than a single string.
			qqZoneparams.putInt("req_type", mQQZoneShareType);
			qqZoneparams.putString("title", SHARE_TITLE);
			qqZoneparams.putString("summary", SHARE_CONTENT);
			qqZoneparams.putString("targetUrl", SHARE_URL);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(API.IMAGE_SHARE_URL);
			qqZoneparams.putStringArrayList("imageUrl", imageUrls);
			doShareToQzone(qqZoneparams, (Activity) mContext);

			break;
		case R.id.tv_share_wechat:
			doShareToWX(false);
			break;
		case R.id.tv_share_wxcircle:
			doShareToWX(true);
			break;
		default:
			break;
		}
	}

	/**
	 * shareToQQ runs on a new thread. Its callbacks go through showToast, which switches to the UI
	 * thread, so the toast works whichever thread invokes them.
	 */
	private void doShareToQQ(final Bundle params, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						showToast(activity, "取消分享");
					}

					@Override
					public void onComplete(Object result) {
						showToast(activity, "分享成功");
					}

					@Override
					public void onError(UiError error) {
						showToast(activity, "分享失败");
					}
				});
			}
		}).start();
	}

	private void doShareToQzone(final Bundle params, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						showToast(activity, "取消分享");
					}

					@Override
					public void onComplete(Object result) {
						showToast(activity, "分享成功");
					}

					@Override
					public void onError(UiError error) {
						showToast(activity, "分享失败");
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the link as a WeChat webpage message with a thumbnail made from a bundled drawable.
	 * isCircle picks the Moments scene when true and the one-to-one chat scene when false.
	 */
	private void doShareToWX(boolean isCircle) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = SHARE_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = SHARE_TITLE;
		msg.description = SHARE_CONTENT;
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.sizhou_share);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
				true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the current time in milliseconds, e.g.
		// "webpage" + 12345 gives "webpage12345"; a null type yields the millisecond value alone.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Creates a fresh QQAuth, using the application context, and a Tencent handle, then builds
	 * QQShare from that QQAuth's token. It also creates the WeChat API and registers it under the
	 * same app id.
	 */
	private void registerApp(Context context) {
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mQQShare = new QQShare(context, mQQAuth.getQQToken());

		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	/**
	 * Cancels any toast still showing before making the new one, so quick successive results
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
