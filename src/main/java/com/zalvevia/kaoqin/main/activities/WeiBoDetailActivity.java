package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

/**
 * 日志详情
 */
public class WeiBoDetailActivity extends HRBaseActivity {
	private static final String TITLE = "日志详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		initHeader(TITLE);
	}
}
