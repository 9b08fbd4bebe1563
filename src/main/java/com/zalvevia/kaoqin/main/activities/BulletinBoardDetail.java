/*
 * Displays one bulletin's HTML, read from the html_content extra that BulletinBoardActivity sets,
 * in a WebView as UTF-8 text with no base URL.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

public class BulletinBoardDetail extends HRBaseActivity {
	private static final String TITLE = "通知详情";
	private WebView mHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_board_detail);
		initHeader(TITLE);
		mHtml = (WebView) findViewById(R.id.wv_bulletin_detail);
		String html_content = getIntent().getStringExtra("html_content");
		mHtml.loadDataWithBaseURL(null, html_content, "text/html", "UTF-8",
				null);
	}

}
