/*
 * Hosts two tabs, approvals and carbon copies, as fragments in one container, switching by hiding
 * and showing them rather than replacing. The fragments are kept in the two fields and found again
 * by tag after recreation, so the tags given to add must match the ones looked up in onCreate.
 * Each tab tap runs one transaction that hides both, then shows or adds the chosen one, leaving
 * just that one visible.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.fragments.ApproveFragment;
import com.zalvevia.kaoqin.main.fragments.CarbonCopyFragment;
import com.zalvevia.kaoqin.main.util.HRUtils;

public class LeaveApproveActivity extends HRBaseActivity implements View.OnClickListener {
	private ApproveFragment mAppFragment;
	private CarbonCopyFragment mCopyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_approve);
		findViewById(R.id.leave_approve_rb_approve).setOnClickListener(this);
		findViewById(R.id.leave_approve_rb_copy).setOnClickListener(this);
		findViewById(R.id.leave_approve_back).setOnClickListener(this);
		
		// The approval tab is added at start. The copy fragment is created lazily on its first
		// tap. A recreated screen takes back the fragments the fragment manager restored.
		mAppFragment = (ApproveFragment) getSupportFragmentManager().findFragmentByTag("ApproveFragment");
		mCopyFragment = (CarbonCopyFragment) getSupportFragmentManager().findFragmentByTag("CopyFragment");
		if (mAppFragment == null) {
			mAppFragment = new ApproveFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.leave_approve_content, mAppFragment, "ApproveFragment");
			transaction.commit();
		} else if (mCopyFragment != null) {
			// Their hidden state is not restored, so the approval tab shows first, as at start.
			getSupportFragmentManager().beginTransaction().hide(mCopyFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leave_approve_back:
				HRUtils.closeActivity(this);
				break;
			case R.id.leave_approve_rb_approve:
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				clearStatus(transaction);
				if (mAppFragment == null) {
					mAppFragment = new ApproveFragment();
					transaction.add(R.id.leave_approve_content, mAppFragment, "ApproveFragment");
				} else {
					transaction.show(mAppFragment);
				}
				transaction.commit();
				break;
			case R.id.leave_approve_rb_copy:
				// This reuses the transaction variable declared in the approve case, since all
				// cases of a switch share one scope.
				transaction = getSupportFragmentManager().beginTransaction();
				clearStatus(transaction);
				// The first tap creates and adds it under the tag onCreate looks for; later taps
				// only show it.
				if (mCopyFragment == null) {
					mCopyFragment = new CarbonCopyFragment();
					transaction.add(R.id.leave_approve_content, mCopyFragment, "CopyFragment");
				} else {
					transaction.show(mCopyFragment);
				}
				transaction.commit();
				break;
		}
	}

	/**
	 * Hides whichever fragments exist; the copy fragment stays null until its tab is first tapped.
	 */
	private void clearStatus(FragmentTransaction transaction) {
		if (mAppFragment != null) {
			transaction.hide(mAppFragment);
		}
		if (mCopyFragment != null) {
			transaction.hide(mCopyFragment);
		}
	}

}
