/*
 * Shares one title, link and text to QQ friends, Qzone or WeChat. The public registerApp stores
 * that content and the SDK handles in static fields, and each doShare method reads them, so
 * registerApp must be called first. The last call's content is used by every later share. The QQ
 * and Qzone shares run on a new thread and report cancel, success or failure through showToast,
 * which moves back to the activity's UI thread. The WeChat share sends a webpage message with a
 * 150 by 150 thumbnail and reports nothing.
 */
package com.zalvevia.kaoqin.main.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.API;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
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

public class ShareUtil {
	/**
	 * SDK handles created by the private registerApp and reused by every share call until the next
	 * registration.
	 */
	private static QQAuth mQQAuth;
	private static Tencent mTencent;
	private static QQShare mQQShare;
	private static IWXAPI api;

	// 微信的缩略图大小
	private static final int THUMB_SIZE = 150;

	/**
	 * Kept only so doShareToWX can decode the thumbnail drawable.
	 */
	private static Context mContext;

	// 分享的主题
	private static String SHARE_TITLE;
	// 分享的链接地址
	private static String SHARE_URL;
	// 分享的文本内容
	private static String SHARE_CONTENT;

	// QQ好友分享的类型
	private static int mQQShareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	// QQ好友分享的点击动作
	private static int mExtraFlag = 0;
	// QQ空间分享的类型
	private static int mQQZoneShareType = 1;

	/**
	 * Overwrites all stored content and recreates every SDK handle on each call.
	 */
	public static void registerApp(Context context, String title, String url,
			String content) {
		mContext = context;
		SHARE_TITLE = title;
		SHARE_URL = url;
		SHARE_CONTENT = content;

		registerApp(context);
	}

	/**
	 * mQQShare is built from mQQAuth's token, so mQQAuth has to be created first.
	 */
	private static void registerApp(Context context) {
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mQQShare = new QQShare(context, mQQAuth.getQQToken());

		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	// 处理QQ的分享内容
	public static void doShareToQQ(final Activity activity) {

		// The image comes from API.IMAGE_SHARE_URL, and the app-name entry reuses the share title.
		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_URL);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, SHARE_CONTENT);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, API.IMAGE_SHARE_URL);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, SHARE_TITLE);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, mQQShareType);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);

		// The share runs on a fresh thread; the listener's callbacks can arrive off the UI thread,
		// which is why they go through showToast.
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
					public void onError(UiError error) {
						showToast(activity, "分享失败");
					}
				});
			}
		}).start();
	}

	// 处理QQ空间的分享内容
	public static void doShareToQzone(final Activity activity) {

		// Qzone takes literal key names; req_type comes from mQQZoneShareType, which is 1 here.
		final Bundle qqZoneparams = new Bundle();
		qqZoneparams.putInt("req_type", mQQZoneShareType);
		qqZoneparams.putString("title", SHARE_TITLE);
		qqZoneparams.putString("summary", SHARE_CONTENT);
		qqZoneparams.putString("targetUrl", SHARE_URL);

		// 要所有的图片URL
		ArrayList<String> imageUrls = new ArrayList<String>();
		// Qzone expects a list of image URLs, so the single shared image is wrapped in one.
		imageUrls.add(API.IMAGE_SHARE_URL);

		qqZoneparams.putStringArrayList("imageUrl", imageUrls);

		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, qqZoneparams, new IUiListener() {
					@Override
					public void onCancel() {
						showToast(activity, "取消分享");
					}

					@Override
					public void onComplete(Object response) {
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

	// 处理微信分享内容
	public static void doShareToWX(boolean isCircle) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = SHARE_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = SHARE_TITLE;
		msg.description = SHARE_CONTENT;
		// The drawable is scaled to exactly THUMB_SIZE on both sides without keeping its aspect
		// ratio, and the full-size bitmap is recycled once the copy exists.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.sizhou_share);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true sends to the WeChat timeline, false to a chat session.
		req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Prefixes the current millisecond count with type, or returns the count alone when type is
	 * null, giving each request a distinct transaction string.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * A single toast is shared across all shares, so a new result replaces the previous message.
	 */
	private static Toast mToast;

	/**
	 * Cancels any visible toast before showing the new one, so quick successive results don't
	 * queue up.
	 */
	private static void showToast(final Activity activity, final String message) {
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
