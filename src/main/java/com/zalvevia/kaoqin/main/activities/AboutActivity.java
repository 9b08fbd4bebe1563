/*
 * Shows the app name from resources and the installed version name under the common header;
 * PackageUtil gives "" on failure, so the text then reads just "版本 ".
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.PackageUtil;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends HRBaseActivity {
	private static final String TITLE = "关于我们";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initHeader(TITLE);
		((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + PackageUtil.getVersionName(this));
	}
}
