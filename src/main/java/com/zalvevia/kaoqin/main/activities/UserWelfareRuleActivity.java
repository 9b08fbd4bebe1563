/*
 * Shows the activity rules screen: it sets the header title and loads a fixed remote HTML page
 * into the layout's WebView on creation.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

public class UserWelfareRuleActivity extends HRBaseActivity {

	private WebView webView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_welfare_rule);
		initHeader("活动规则");
		webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl("http://cdn.example/welfare_rule.html");
	}

}
