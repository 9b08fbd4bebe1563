package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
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

/**
 * 考勤核对Browser
 * */
public class AttendanceCheckBrowser extends HRBaseActivity implements View.OnClickListener {
	private WebView mBrowser;
	private ProgressDialog mLoadingDialog;
	private static String URL = "";
	private static String ID = "";
	private static String DUTY_DATE = "";
	private static final int REQUEST_CODE = 0;
	/**
	 * Navigations whose address starts with this prefix are treated as submissions from the page,
	 * not as page loads.
	 */
	private static final String URL_PATTERN = "js-call://";
	private TextView mTitle;
	private Button mRightBtn;
	/** Whether this record may be handled here: set in onCreate, read when going back. */
	private boolean mCanHandle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimbursement_browser);
		findViewById(R.id.btn_reibursement_browser_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_reibursement_browser_title);
		mRightBtn= (Button) findViewById(R.id.btn_reibursement_browser_right);

		mBrowser = (WebView) findViewById(R.id.wv_reibursement_browser);
		WebViewUtil.initWebView(mBrowser);

		mTitle.setText("打卡数据详情");
		// 初始化审批信息
		ID = getIntent().getStringExtra("id");
		// %7B and %7D are the URL-encoded braces around the id parameter.
		URL = API.HTTP_BASE_URL + "api/app/workdata/detail.html?params=%7Bid:" + ID + "%7D";
		DUTY_DATE = getIntent().getStringExtra("work_datetime");
		// Keeps the first ten characters, the "yyyy-MM-dd" part; the work_datetime extra must be
		// present and at least that long, or this throws.
		DUTY_DATE = DUTY_DATE.substring(0, 10);
		String status=getIntent().getStringExtra("status");
		boolean bool_status = getIntent().getBooleanExtra("bool_status", false);
		// The && short-circuit means status is read only when bool_status is true; in that case it
		// must be non-null.
		mCanHandle = bool_status&&status.equals("待审批");
		if (mCanHandle) {
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText("处理");
			mRightBtn.setOnClickListener(this);
		} else {
			mRightBtn.setVisibility(View.INVISIBLE);

		}
		// The cookie is set for the address before loading it, and set again whenever the address
		// changes.
		WebViewUtil.initCookie(this, URL);
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();

		mBrowser.setWebViewClient(new WebViewClient() {

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.eLog("=======", "url=====" + url);
				if (url.startsWith(URL_PATTERN)) {
					String currentUrl = view.getUrl();
					// A submission is forwarded only while the current page is under
					// API.HTTP_BASE_URL; otherwise it is dropped.
					if (currentUrl != null && currentUrl.startsWith(API.HTTP_BASE_URL)) {
						String extra = url.substring(url.indexOf(URL_PATTERN) + URL_PATTERN.length(), url.length());
						postToServer(API.HANDLE_CHECK_DATA, extra, REQUEST_CODE, null);
						// A new progress dialog is made only if none is pending, so repeated
						// submissions do not stack dialogs; handleServerData clears the field.
						if (mLoadingDialog == null) {
							mLoadingDialog = new ProgressDialog(AttendanceCheckBrowser.this);
							mLoadingDialog.setMessage("正在提交...");
							mLoadingDialog.setCancelable(false);
							mLoadingDialog.show();
						}
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true for every address means the WebView never navigates by itself:
				// ordinary links are loaded through loadUrl and submission addresses never load.
				return true;
			}
		});

		mBrowser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

		});

		mBrowser.loadUrl(URL);


	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		// The dialog is dismissed before the success check, so it also closes on failure, and it
		// is nulled so the next submission can show a new one.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		if (isSuccess) {
			if (requestCode == REQUEST_CODE) {
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {
						MessageUtil.showMsg(this, "成功");
						Intent data = new Intent();
						// FLAG_LOAD tells the calling screen to reload its data.
						data.putExtra("FLAG_LOAD", true);
						setResult(RESULT_OK, data);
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
				if (mBrowser.canGoBack()) {
					mBrowser.goBack();
					// Going back returns to the detail page, so the handle button is shown again
					// for a record that may be handled.
					mRightBtn.setVisibility(mCanHandle ? View.VISIBLE : View.INVISIBLE);
					mTitle.setText("打卡数据详情");
				} else {
					HRUtils.closeActivity(this);
				}

				break;
			case R.id.btn_reibursement_browser_right:
				mRightBtn.setVisibility(View.INVISIBLE);
				mTitle.setText("打卡数据审批");
				// The approval page gets both the record id and the trimmed duty date.
				URL = API.HTTP_BASE_URL + "api/app/workdata/approval.html?params=%7Bid:" + ID + ",duty_date:" + DUTY_DATE
						+ "%7D";
				WebViewUtil.initCookie(this, URL);
				mBrowser.loadUrl(URL);
				LogUtil.eLog("=======", "URL=======" + URL);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the on-screen back button: it steps back through the WebView's history first,
		// and closes the screen only when there is nothing to go back to.
		if (mBrowser.canGoBack()) {
			mBrowser.goBack();
			mRightBtn.setVisibility(mCanHandle ? View.VISIBLE : View.INVISIBLE);
			mTitle.setText("打卡数据详情");
		} else {
			HRUtils.closeActivity(this);
		}

	}

}
