package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.WebViewUtil;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementBrowser extends HRBaseActivity implements View.OnClickListener{
	/**
	 * INDEX, URL and ID are static, so every instance of this activity shares them, and they keep
	 * their last values until onCreate or a click overwrites them.
	 */
	private static int INDEX = -1;
	/**
	 * Apply, handle and undo posts all use this one request code, so handleServerData handles
	 * every response the same way.
	 */
	private static final int REQUEST_CODE = 0;
	private static String URL = "";
	private static String ID ="";
	private static final String URL_PATTERN = "js-call://";
	private ProgressDialog mLoadingDialog;
	private WebView mBrowser;
	private TextView mTitle;
	private Button  mRightBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimbursement_browser);
		findViewById(R.id.btn_reibursement_browser_back).setOnClickListener(
				this);
		mTitle = (TextView) findViewById(R.id.tv_reibursement_browser_title);
		mRightBtn = (Button) findViewById(R.id.btn_reibursement_browser_right);
		mBrowser = (WebView) findViewById(R.id.wv_reibursement_browser);
		WebViewUtil.initWebView(mBrowser);
		// Index 0 is a new application, 1 is the requester's detail view and 3 is an approver's
		// detail view; any other value leaves URL unchanged, which is the empty string on a first
		// launch.
		INDEX = getIntent().getIntExtra("index", -1);
		switch (INDEX) {
		case 0:
			mTitle.setText("报销申请");
			mRightBtn.setVisibility(View.INVISIBLE);
			URL = API.APPLY_REIMBURSEMENT;
			break;
		case 1:
			mTitle.setText("详情");
			ID = getIntent().getStringExtra("id");
			// approval_status must be present for index 1 and 3, because equals is called on it
			// directly.
			if (getIntent().getStringExtra("approval_status").equals("待审批")) {
				mRightBtn.setVisibility(View.VISIBLE);
				mRightBtn.setText("撤消");
				mRightBtn.setOnClickListener(this);
			} else {
				mRightBtn.setVisibility(View.INVISIBLE);
			}
			// The id sits between percent-encoded braces, so for id 42 the query becomes
			// params=%7Bid:42%7D.
			URL = API.HTTP_BASE_URL
					+ "api/app/daily/cost/detail.html?params=%7Bid:" + ID
					+ "%7D";
			break;
		case 3:
			mTitle.setText("详情");
			ID = getIntent().getStringExtra("id");
			String approval_status = getIntent().getStringExtra("approval_status");
			if (approval_status.equals("待审批") || approval_status.equals("审批中")) {
				mRightBtn.setVisibility(View.VISIBLE);
				mRightBtn.setOnClickListener(this);
				mRightBtn.setText("处理");
			} else {
				mRightBtn.setVisibility(View.INVISIBLE);
			}
			URL = API.HTTP_BASE_URL
					+ "api/app/daily/cost/detail.html?params=%7Bid:" + ID
					+ "%7D";	
			break;
		default:
			break;
		}
		// initCookie is given the URL chosen by the switch, so it must run after the switch.
		WebViewUtil.initCookie(this, URL);
		// This dialog covers only the first page load; the chrome client dismisses it when
		// progress reaches 100.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		mBrowser.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.eLog("=======","url====="+url);
				if (url.contains(URL_PATTERN)) {
					String params = url.substring(
							url.indexOf(URL_PATTERN) + URL_PATTERN.length(),
							url.length());
					// Only index 0 and 3 post anything; for any other index the link is caught and
					// no request is sent.
					if (INDEX == 0) {
						postToServer(API.COMMIT_REIMBURSEMENT_APPLY, params,
								REQUEST_CODE, null);

					} else if (INDEX == 3) {
						postToServer(API.REIMBURSEMENT_HANDLE, params,
								REQUEST_CODE, null);
					}
					// A new dialog is made only when none exists; handleServerData dismisses it
					// and clears the field so a later submission can show a fresh one.
					if (mLoadingDialog == null) {
						mLoadingDialog = new ProgressDialog(
								ReimbursementBrowser.this);
						mLoadingDialog.setMessage("正在提交...");
						mLoadingDialog.setCancelable(false);
						mLoadingDialog.show();
					}

				} else {
					// Other links load in this same WebView, and returning true stops the WebView
					// from also handling them.
					view.loadUrl(url);
				}
				return true;
			}

		});
		mBrowser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100 && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});
		mBrowser.loadUrl(URL);
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		// The dialog is closed before the result is examined, whether the request succeeded or
		// failed.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;

		}
		if (isSuccess) {
			if (requestCode == REQUEST_CODE) {
				try {
					// Only "00" counts as success; any other code shows the server's message and
					// keeps the page open.
					if (jsonObject.getString("status_code").equals("00")) {
						MessageUtil.showMsg(this, "成功");
						HRUtils.closeActivity(this);
					} else {
						MessageUtil.showMsg(this, jsonObject.getString("message"));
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reibursement_browser_back:
			// This shares its logic with onBackPressed: it steps back through web history first
			// and closes the activity only when there is no history left.
			if(mBrowser.canGoBack()){
				mBrowser.goBack();
				mRightBtn.setVisibility(View.VISIBLE);
			}else{
				HRUtils.closeActivity(this);
			}
			break;
		case R.id.btn_reibursement_browser_right:
			// Index 1 asks for confirmation, then posts a JSON body holding only the id; the reply
			// arrives in handleServerData under the shared request code.
			if (INDEX == 1) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请确认撤消么?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									JSONObject object = new JSONObject();
									object.put("id", ID);
									postToServer(API.REIMBURSEMENT_UNDO,
											object, REQUEST_CODE, null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null).create().show();
			} else if (INDEX == 3) {
				// Index 3 hides the button and loads the approval page in the same WebView; going
				// back in history makes the button visible again.
				mRightBtn.setVisibility(View.INVISIBLE);
				URL = API.HTTP_BASE_URL
						+ "api/app/daily/cost/approval.html?params=%7Bid:" + ID
						+ "%7D";
				WebViewUtil.initCookie(this, URL);
				mBrowser.loadUrl(URL);
				LogUtil.eLog("=======","URL======="+URL);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mBrowser.canGoBack()){
			mBrowser.goBack();
			mRightBtn.setVisibility(View.VISIBLE);
		}else{
			HRUtils.closeActivity(this);
		}
	}
}
