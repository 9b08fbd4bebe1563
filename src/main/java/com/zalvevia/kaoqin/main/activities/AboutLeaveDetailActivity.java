/*
 * Shows a leave request's detail page in a WebView and, when the caller asks for it, offers a
 * header button that withdraws the request. onCreate reads the record id and the RIGHT_SHOW flag
 * from the intent, wires the withdraw button, builds the detail URL from the id, sets cookies for
 * it and passes it to initWebViewSetting, which loads the page behind a loading dialog. A withdraw
 * posts the id under REQUEST_CODE, and handleServerData closes the progress dialog shown for it.
 * On status_code "00" it reports success and closes the screen.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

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
 * 请假单详情
 *
 */
public class AboutLeaveDetailActivity extends HRBaseActivity {

    private static final String TITLE = "详情";

    /**
     * The only request this screen sends; handleServerData matches the withdraw reply by it.
     */
    private static final int REQUEST_CODE = 0;

    private WebView mBrowser;

    /**
     * Progress dialog for a pending withdraw; null when none is up, and set back to null in
     * handleServerData so the next withdraw creates a fresh one.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carbon_copy_detail);
        initHeader(TITLE);

        final String data_id = getIntent().getStringExtra("data_id");
        // Defaults to false, so without the extra the withdraw button stays hidden and no withdraw
        // can be sent.
        boolean isRightShow = getIntent().getBooleanExtra("RIGHT_SHOW", false);

        if (isRightShow) {
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setText("撤消");
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(AboutLeaveDetailActivity.this).setMessage("您确定撤消么?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("id", data_id);
                                        // The dialog is created only when none exists, so a
                                        // pending withdraw keeps its one dialog; it cannot be
                                        // cancelled by the user and is closed only in
                                        // handleServerData.
                                        postToServer(API.HANDLE_LEAVE_UNDO, object, REQUEST_CODE, null);

                                        if (mLoadingDialog == null) {
                                            mLoadingDialog = new ProgressDialog(AboutLeaveDetailActivity.this);
                                            mLoadingDialog.setMessage("正在撤消...");
                                            mLoadingDialog.setCancelable(false);
                                            mLoadingDialog.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create().show();
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the button keeps its place in the header layout.
            mRightButton.setVisibility(View.INVISIBLE);
        }
        mBrowser = (WebView) findViewById(R.id.wv_copy_detail);
        // The WebView is made to fill its LinearLayout parent in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBrowser.setLayoutParams(params);
        // 网址
        String url = API.HTTP_BASE_URL + "api/app/leave/detail.html?" + "params=%7Bid:" + data_id + "%7D";
        LogUtil.eLog("==========", "详情地址＝＝＝" + url);
        // Cookies are set for the URL before it is loaded, so the page request carries them; the
        // id sits inside percent-encoded braces, so id 42 gives params=%7Bid:42%7D.
        WebViewUtil.initCookie(AboutLeaveDetailActivity.this, url);
        initWebViewSetting(url);
    }

    /**
     * Turns on JavaScript and DOM storage, turns off caching so each opening fetches the page
     * again, keeps links inside this WebView, and shows a LoadingDialog that the chrome client
     * closes once loading reaches 100.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting(String url) {

        WebSettings webSettings = mBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        mBrowser.getSettings().setDomStorageEnabled(true); // 使能DOM storage API
        mBrowser.getSettings().setGeolocationEnabled(true); // 使能Geolocation api

        // Final so the chrome client below can close it.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        mBrowser.setWebViewClient(new WebViewClient() {// 监听请求
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog; the isShowing check makes later reports of
                // 100 harmless.
                if (newProgress == 100) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }
        });

        mBrowser.loadUrl(url);
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccessful, int reqCode) {
        // The withdraw dialog is closed before the outcome is checked, so it does not stay up
        // after a failed request.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (isSuccessful) {
            switch (reqCode) {
                case REQUEST_CODE:
                    try {
                        // "00" means the withdraw went through; any other code shows the server's
                        // message and the screen stays open.
                        if (jsonObject.getString("status_code").equals("00")) {
                            MessageUtil.showMsg(AboutLeaveDetailActivity.this, "成功");
                            HRUtils.closeActivity(AboutLeaveDetailActivity.this);
                        } else {
                            MessageUtil.showMsg(AboutLeaveDetailActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A failed request is handed to the base activity's handleException.
            handleException(classSimpleName);
        }
    }
}
