/*
 * Turns a failed request's exception class name into a Chinese tip and a numeric code, then shows
 * the tip in an alert whose OK button passes the code to an optional listener. Matching is by
 * exact simple name, and unknown names fall back to a generic network message.
 */
package com.zalvevia.kaoqin.main.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class HandleException {
	public static final String TAG = HandleException.class.getSimpleName();
	public static final int Code_OtherException = 0;
	public static final int Code_SocketException = 1;
	public static final int Code_ClientProtocolException = 2;
	public static final int Code_ConnectTimeoutException = 3;
	public static final int Code_HttpHostConnectException = 4;
	private static final String Tips_ConnectTimeoutException = "服务器连接超时,请稍后重试。";
	private static final String Tips_SocketException = "服务器连接异常,请稍后重试。";
	private static final String Tips_ClientProtocolException = "会话超时,请重新登录。";
	private static final String Tips_OtherException = "当前网络环境稍差,请重试。";
	private static final String Tips_HttpHostConnectException = "连接服务器失败,请稍后重试。";
	private static final String ConnectTimeoutException = "ConnectTimeoutException";
	private static final String SocketException = "SocketException";
	private static final String ClientProtocolException = "ClientProtocolException";
	private static final String HttpHostConnectException = "HttpHostConnectException";
	/**
	 * Static and shared: each call overwrites these, and the OK handler reads errorCode when
	 * tapped, so two open dialogs both report the latest call's code.
	 */
	private static String errorMessage = null;
	private static int errorCode = -1;

	public static void showTipDialog(final Activity context, final String classSimpleName, final OnclickListener onclickListener) {
		// A null or empty name shows nothing and leaves the stored message and code untouched.
		if (!TextUtils.isEmpty(classSimpleName)) {
			if (classSimpleName.equals(ConnectTimeoutException)) {
				errorMessage = Tips_ConnectTimeoutException;
				errorCode = Code_ConnectTimeoutException;
			} else if (classSimpleName.equals(SocketException)) {
				errorMessage = Tips_SocketException;
				errorCode = Code_SocketException;
			} else if (classSimpleName.equals(ClientProtocolException)) {
				errorMessage = Tips_ClientProtocolException;
				errorCode = Code_ClientProtocolException;
			} else if (classSimpleName.equals(HttpHostConnectException)) {
				errorMessage = Tips_HttpHostConnectException;
				errorCode = Code_HttpHostConnectException;
			} else if (classSimpleName.equals("HttpResponseException")) {
				// An HTTP response error returns with no dialog and leaves the stored values
				// unchanged.
				return;
			} else {
				errorMessage = Tips_OtherException;
				errorCode = Code_OtherException;
			}
			// No dialog appears for a null or finishing activity, though the message and code
			// above were already updated.
			if (context != null && !context.isFinishing()) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(errorMessage)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (onclickListener != null) {
									onclickListener.onClick(errorCode);
								}
							}
						}).create().show();
			}
		}
	}

	public interface OnclickListener {
		void onClick(int errorCode);
	}
}
