/*
 * Base activity for the app's screens. On creation it restores the signed-in user from a saved
 * file, except on the splash, login, temporary account and enterprise registration screens, and it
 * sets up a loading dialog and the push agent. The postToServer overloads wrap a body under the
 * "params" key, encoded by AppDesUtil unless withoutEncode lists the URL, and pass it to
 * postParams, which adds the user headers and posts it. Replies and failures come back through
 * handleServerData with the caller's requestCode, and subclasses override that method to receive
 * them.
 */
package com.zalvevia.kaoqin.main.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.activities.EnterpriseRegActivity;
import com.zalvevia.kaoqin.main.activities.EnterpriseRegSecondActivity;
import com.zalvevia.kaoqin.main.activities.EnterpriseRegThirdActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.SplashActivity;
import com.zalvevia.kaoqin.main.activities.TemporaryAccountActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.http.HRClient;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.http.HandleServerData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HRBaseActivity extends BaseActivity implements HandleServerData{

	/**
	 * Taken from the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	private LoadingDialog mLoadingDialog;
	protected PushAgent mPushAgent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens reached before anyone signs in skip the session restore. Every other screen
		// needs HRApp.mSysUser and sends the user to login when it cannot be loaded.
		if(!(this instanceof SplashActivity) && !(this instanceof LoginActivity) && !(this instanceof TemporaryAccountActivity)
		&& !(this instanceof EnterpriseRegActivity) && !(this instanceof EnterpriseRegSecondActivity) && !(this instanceof EnterpriseRegThirdActivity)){
			initSysUserInfo();
		}
		ActivityUtil.addActivities(this);

		// The dialog is created here, so the show, hide, title and cancelable helpers need
		// onCreate to have run first; before that they meet a null dialog.
		mLoadingDialog = new LoadingDialog(this);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	protected void setLoadingTitle(String title){
		mLoadingDialog.setText(title);
	}

	protected void showLoadingDialog(){
		mLoadingDialog.show();

	}

	protected void hideLoadingDialog(){
		mLoadingDialog.dismiss();
	}

	protected void setCancelable(boolean flag){
		mLoadingDialog.setCancelable(flag);
	}

	/**
	 * A null params sends the request with no body fields. Otherwise the JSON text goes under
	 * "params": {"id":1} is put as is for a plain-text URL and as AppDesUtil.encode of that text
	 * for any other URL. If encoding throws, the stack trace is printed and the request still goes
	 * out with an empty parameter set.
	 */
	protected void postToServer(final String url,JSONObject params, final int requestCode, String loadingTitle){
		RequestParams p = null;
		if(params == null){
			LogUtil.eLog(TAG, "params::null");
		}else {
			LogUtil.eLog(TAG, "params::" + params.toString());
			p = new RequestParams();
			try {
				if(withoutEncode(url)){
					p.put("params",params.toString());
				}else {
					p.put("params", AppDesUtil.encode(params.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.eLog(TAG, "params::" + p.toString());
		}
		postParams(url,p,requestCode,loadingTitle);
	}

	/**
	 * Same as the JSONObject form, for a JSON array body.
	 */
	protected void postToServer(final String url,JSONArray params, final int requestCode,String loadingTitle){
		RequestParams p = null;
		if(params == null){
			LogUtil.eLog(TAG, "params::null");
		}else {
			LogUtil.eLog(TAG, "params::" + params.toString());
			p = new RequestParams();
			try {
				if(withoutEncode(url)){
					p.put("params",params.toString());
				}else {
					p.put("params", AppDesUtil.encode(params.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.eLog(TAG, "params::" + p.toString());
		}
		postParams(url,p,requestCode,loadingTitle);
	}

	/**
	 * Unlike the JSON forms, an empty string counts as no params, so "" sends no "params" field.
	 */
	protected void postToServer(final String url,String params, final int requestCode,String loadingTitle){
		RequestParams p = null;
		if(TextUtils.isEmpty(params)){
			LogUtil.eLog(TAG, "params::null");
		}else {
			LogUtil.eLog(TAG, "params::" + params);
			p = new RequestParams();
			try {
				if(withoutEncode(url)){
					p.put("params",params);
				}else {
					p.put("params", AppDesUtil.encode(params));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.eLog(TAG, "params::" + p.toString());
		}
		postParams(url,p,requestCode,loadingTitle);
	}

	/**
	 * Posts through the client from HRClient with a JSON reply handler. Results reach
	 * handleServerData later, with the given requestCode, so a screen that makes several calls
	 * tells them apart by that code.
	 */
	protected void postParams(final String url,RequestParams params, final int requestCode,String loadingTitle){
		
		if (NetUtil.isNetworkAvailable(this)) {
			// Only the dialog's text is set here; showing and hiding it is left to the caller.
			setLoadingTitle(loadingTitle);

			// The login call, and any call made while no user is loaded, goes without the user
			// headers.
			if(!url.equals(API.LOGIN_URL)  && HRApp.mSysUser!=null){
				HRClient.getClient(this).addHeader("mobile", HRApp.mSysUser.mobile);
				HRClient.getClient(this).addHeader("tenant_id", String.valueOf(HRApp.mSysUser.tenant_id));

				try {
					// The tenant name is URL-encoded as UTF-8 so non-ASCII text can travel in a
					// header; if that throws, this header is not added.
					HRClient.getClient(this).addHeader("tenant_name", URLEncoder.encode(HRApp.mSysUser.tenant_name,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			HRClient.getClient(this).post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					LogUtil.eLog(TAG, "onSuccess::statusCode::" + statusCode);
					// A null body leads to no callback at all.
					if (response != null) {
						LogUtil.eLog(TAG, "onSuccess::" + response.toString());
						JSONObject data = null;
						try {
							// encrypted payloads arrive in "content"; anything else is passed on as is
							if(response != null && response.has("content")){
								String content = response.getString("content");
								String decodeContent = AppDesUtil.decode(content);
								LogUtil.eLog(TAG, "onSuccess::" + decodeContent);
								data = new JSONObject(decodeContent);
							}else {
								data = response;
							}
							// A decoded or plain reply is always reported as a success; any error
							// code inside it is left for the override to read.
							handleServerData(data, null, Boolean.TRUE, requestCode);

						} catch (Exception e) {
							e.printStackTrace();
							// A content that cannot be decoded or read is reported as a failure; an
							// exception thrown by the caller's own handling is not reported again.
							if (data == null) {
								handleServerData(null, e.getClass().getSimpleName(), Boolean.FALSE, requestCode);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
					LogUtil.eLog(TAG, "onFailure::statusCode::" + statusCode);
					LogUtil.eLog(TAG, "onFailure::errorResponse::" + (errorResponse == null ? "null" : errorResponse.toString()));
					// With no throwable, the failure is only logged and the caller is not told.
					if (e != null) {
						LogUtil.eLog(TAG, "onFailure::" + e.toString());
						String exception = e.getClass().getSimpleName();
						handleServerData(null,exception, Boolean.FALSE,requestCode);
					}
				}

				// A body that is not JSON (an HTML error page, say) arrives here, reported as a failure.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
					LogUtil.eLog(TAG, "onFailure::statusCode::" + statusCode);
					if (e != null) {
						handleServerData(null, e.getClass().getSimpleName(), Boolean.FALSE, requestCode);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});

		}
		else {
			// Without a network nothing is sent and handleServerData is not called. The user may
			// instead exit the app or open the wireless settings.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage(Consts.NETIPS)
					.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.exitApp();
						}
					}).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NetUtil.goWirelessSettings(HRBaseActivity.this);
				}
			}).create().show();
		}
	}

	// these endpoints take the params in plain text instead of encrypted
	private boolean withoutEncode(String url){

		return (url.equals(API.QRCODE_CHECK_URL) || url.equals(API.QUERY_CHECK_DESC_URL) || url.equals(API.GET_IM_TOKEN)
				 || url.equals(API.HANDLE_CHECK_DATA) || url.equals(API.VERIFY_ENTERPRISE_INFO_THREE));
	}


	@Override
	public void handleServerData(JSONObject response,String exception,Boolean isSuccess,int requestCode) {
		
	}
	
	/**
	 * Shows HandleException's tip dialog for an exception name like the one handed to
	 * handleServerData. A click that reports Code_ClientProtocolException exits the app; any other
	 * code does nothing here.
	 */
	protected void handleException(String exception){
		HandleException.showTipDialog(this, exception,new HandleException.OnclickListener() {
			
			@Override
			public void onClick(int code) {
				
				switch (code) {
				case HandleException.Code_ClientProtocolException:
					ActivityUtil.exitApp();
					break;

				default:
					break;
				}
				
			}
		});
	}


	private void initSysUserInfo(){
		// The user is read from disk only when no copy is in memory, so later screens reuse
		// HRApp.mSysUser.
		if(HRApp.mSysUser == null){
			HRApp.mSysUser = (SysUser) FileUtil.loadObjectFromFile(Consts.USER_FILE_PATH(this) + "user");
			// No saved user means the session has ended: the other screens are closed, and this
			// one hands over to LoginActivity through HRUtils.openActivityAndClose.
			if(HRApp.mSysUser == null){
				MessageUtil.showMsg(this,"会话已过期,请重新登录");
				ActivityUtil.closeActivitiesWithoutThis(this);
				HRUtils.openActivityAndClose(this, LoginActivity.class);
			}

		}
	}
}
