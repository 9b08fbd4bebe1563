package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

/**
 * 考勤审批
 */
public class AttendanceApproveActivity extends HRBaseActivity {
	private static final String TITLE = "考勤审批";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_approve);
		initHeader(TITLE);
	}
}
