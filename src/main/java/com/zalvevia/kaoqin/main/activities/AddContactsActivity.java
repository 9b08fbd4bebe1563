package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

/**
 * 添加员工
 */
public class AddContactsActivity extends HRBaseActivity {
	private static final String TITLE = "添加员工";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		initHeader(TITLE);
	}
}
