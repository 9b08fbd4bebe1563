/*
 * Shows a help page in an embedded WebView, with the header title and page address taken from the
 * TITLE and URL intent extras. onCreate wires the header buttons and hands the address to
 * initWebViewSetting, which configures the WebView, shows a loading dialog and starts the load.
 * The right header button toggles a popup that opens the same address in an outside browser or
 * shares it with the title.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.BaseActivity;
import com.zalvevia.kaoqin.main.widget.LoadingDialog;
import com.zalvevia.kaoqin.main.widget.ShareDialog;

public class HelpBrowserActivity extends BaseActivity implements View.OnClickListener {
	private WebView mBrowser;
	private TextView mTitle;
	private Button mMore;
	private PopupWindow mWindow;
	/**
	 * Both are set once from the starting intent; links followed inside the WebView do not change
	 * them, so the popup actions always use the first address.
	 */
	private String url, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_browser);
		mBrowser = (WebView) findViewById(R.id.wv_help_browser);
		mTitle = (TextView) findViewById(R.id.header_tv_title);
		mMore = (Button) findViewById(R.id.header_btn_right);
		findViewById(R.id.header_btn_left).setOnClickListener(this);
		mMore.setOnClickListener(this);

		title = getIntent().getStringExtra("TITLE");
		url = getIntent().getStringExtra("URL");
		mTitle.setText(title);
		initWebViewSetting(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebViewSetting(String url) {
		mBrowser.getSettings().setJavaScriptEnabled(true);
		// With no cache and no app cache, each load fetches the page again from the network.
		mBrowser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mBrowser.getSettings().setAppCacheEnabled(false);
		mBrowser.getSettings().setDomStorageEnabled(true);
		mBrowser.getSettings().setGeolocationEnabled(true);
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show();
		// Loading the link in this same view and returning true keeps navigation inside this
		// screen instead of handing it to another app.
		mBrowser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mBrowser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress reaches 100 when a page finishes; the isShowing check makes later 100
				// reports, such as from followed links, do nothing.
				if (progress == 100 && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}
		});
		mBrowser.loadUrl(url);
	}

	private void showWindow(View anchor) {
		// A tap while the popup is open closes it; otherwise a new popup is built from scratch.
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
			mWindow = null;
		} else {
			View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.pop_helper, null);
			contentView.findViewById(R.id.pop_helper_browser).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindow.dismiss();
					mWindow = null;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
			contentView.findViewById(R.id.pop_helper_share).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWindow.dismiss();
					mWindow = null;
					ShareDialog dialog = new ShareDialog(HelpBrowserActivity.this, url, title);
					dialog.show();
				}
			});
			mWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mWindow.setContentView(contentView);
			mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mWindow.setOutsideTouchable(true);
			mWindow.setFocusable(true);
			View parent = (View) anchor.getParent();
			// If the anchor is centred in its parent, its bottom lies at half the parent height
			// plus half its own, so adding yoff puts the popup top at the parent's bottom edge:
			// parent 96 and anchor 48 give yoff 48 - 24 = 24.
			int yoff = parent.getHeight() / 2 - anchor.getHeight() / 2;
			mWindow.showAsDropDown(anchor, 0, yoff);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_left:
				onBackPressed();
				break;
			case R.id.header_btn_right:
				showWindow(mMore);
				break;
		}
	}
}
