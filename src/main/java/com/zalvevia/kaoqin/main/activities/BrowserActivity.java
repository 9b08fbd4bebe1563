/*
 * Opens a web page in a WebView with JavaScript, DOM storage and geolocation turned on and caching
 * turned off. All link navigation stays inside the WebView, and a loading dialog stays up until
 * the page reports full progress.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.BaseActivity;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;

/**
 * 通用网页浏览，标题和地址由Intent的 "TITLE"、"URL" 传入
 * 
 * */
public class BrowserActivity extends BaseActivity {
	private WebView mBrowser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		mBrowser = (WebView) findViewById(R.id.wv_reg);
		String title = getIntent().getStringExtra("TITLE");
		String url = getIntent().getStringExtra("URL");
		initHeader(title);
		initWebViewSetting(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting(String url) {
		mBrowser.getSettings().setJavaScriptEnabled(true);
		// Cache mode and app cache are both turned off, so every load fetches fresh content from
		// the network.
		mBrowser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mBrowser.getSettings().setAppCacheEnabled(false);
		mBrowser.getSettings().setDomStorageEnabled(true);
		mBrowser.getSettings().setGeolocationEnabled(true);
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		mBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// and out of any external browser.
				view.loadUrl(url);
				return true;
			}
		});

		mBrowser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The dialog is dismissed only at 100 percent; the null and isShowing checks make
				// repeated 100 reports harmless.
				if (progress == 100) {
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

}
