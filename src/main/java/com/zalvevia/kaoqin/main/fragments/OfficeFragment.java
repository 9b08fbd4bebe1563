/*
 * Builds the office tab: entries for attendance check and approval, leave, reimbursement and their
 * approvals, and the weibo page, each with a badge. The pending counts for the approval and weibo
 * badges come first from the fragment's arguments when the view is created. Later they are
 * overwritten by handleServerData when a to-do reply arrives for REQUEST_CODE_TODO. onClick opens
 * the matching activity and hides the three non-approval badges when their entries are tapped.
 * initRedTipView must run before any badge is touched, since it is the only place the fields are
 * assigned.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.activities.AttendanceApproveActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckActivity;
import com.zalvevia.kaoqin.main.activities.LeaveApproveActivity;
import com.zalvevia.kaoqin.main.activities.MyLeaveActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementApproveActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoActivity;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.BadgeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Badge fields are public, so code outside this class can read and change them.
	 */
	public BadgeView office_attendance_approve_red;
	public BadgeView office_leave_approve_red;
	public BadgeView office_cost_reimbursement_approve_red;
	public BadgeView office_attendance_check_red;//考勤查看红点
	public BadgeView office_cost_reimbursement_red;//费用报销红点
	public BadgeView office_weibo_red;//微博红点
	public BadgeView office_my_leave_red;//我的请假红点
	
	/**
	 * Request code whose reply carries the to-do counts parsed in handleServerData.
	 */
	private static final int REQUEST_CODE_TODO = 0;

	//待办key
    private static final String work_data_approval = "work_data_approval"; //资料审批的待办key
    private static final String work_leave_approval = "work_leave_approval"; //请假审批的待办key
    private static final String daily_cost_approval = "daily_cost_approval"; //费用审批的待办key


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_office, container, false);
		view.findViewById(R.id.ll_office_attendance_check).setOnClickListener(this);
		view.findViewById(R.id.ll_office_attendance_approve).setOnClickListener(this);
		view.findViewById(R.id.ll_office_my_leave).setOnClickListener(this);
		view.findViewById(R.id.ll_office_leave_approve).setOnClickListener(this);
		view.findViewById(R.id.ll_office_cost_reimbursement).setOnClickListener(this);
		view.findViewById(R.id.ll_office_cost_reimbursement_approve).setOnClickListener(this);
		view.findViewById(R.id.ll_office_weibo).setOnClickListener(this);
		// The badges are looked up before the arguments are read, because the count handling below
		// writes to them.
		initRedTipView(view);
		Bundle bundle = getArguments();
		if (bundle != null){
			// Bundle.getInt returns 0 for an absent key, so a missing count is treated the same as
			// zero and hides its badge.
			int QingJiaShenPi = bundle.getInt("QingJiaShenPi");
			int FeiYongShenPi = bundle.getInt("FeiYongShenPi");
			int KaoQinShenPi = bundle.getInt("KaoQinShenPi");
			int WeiBoRiBao = bundle.getInt("WeiBoRiBao");

			// A non-zero count is shown as its number, for example KaoQinShenPi 4 shows "4" on the
			// attendance approval badge; zero hides it.
			if (KaoQinShenPi != 0) {
				office_attendance_approve_red.setText(String.valueOf(KaoQinShenPi));
				office_attendance_approve_red.show();
			}else {
				office_attendance_approve_red.hide();
			}
			if (QingJiaShenPi != 0) {
				office_leave_approve_red.setText(String.valueOf(QingJiaShenPi));
				office_leave_approve_red.show();
			} else {
				office_leave_approve_red.hide();
			}
			if (FeiYongShenPi != 0) {
				office_cost_reimbursement_approve_red.show();
				office_cost_reimbursement_approve_red.setText(String.valueOf(FeiYongShenPi));
			} else {
				office_cost_reimbursement_approve_red.hide();
			}
			if (WeiBoRiBao != 0) {
				office_weibo_red.show();
				office_weibo_red.setText(String.valueOf(WeiBoRiBao));
			}else{
				office_weibo_red.hide();
			}
		}else{
			// With no arguments, all four count badges start hidden.
			office_leave_approve_red.hide();
			office_attendance_approve_red.hide();
			office_cost_reimbursement_approve_red.hide();
			office_weibo_red.hide();
		}
		return view;
	}

	/**
	 * Assigns all seven badge fields; the four without counts in the arguments are hidden here,
	 * while the three approval badges are left to onCreateView.
	 */
	private void initRedTipView(View v) {
		office_attendance_approve_red = (BadgeView) v.findViewById(R.id.office_attendance_approve_red);
		office_leave_approve_red = (BadgeView) v.findViewById(R.id.office_leave_approve_red);
		office_cost_reimbursement_approve_red = (BadgeView) v.findViewById(R.id.office_cost_reimbursement_approve_red);
		office_weibo_red = (BadgeView) v.findViewById(R.id.office_weibo_red);
		office_weibo_red.hide();

		office_attendance_check_red = (BadgeView) v.findViewById(R.id.office_attendance_check_red);
		office_attendance_check_red.hide();

		office_my_leave_red = (BadgeView) v.findViewById(R.id.office_my_leave_red);
		office_my_leave_red.hide();

		office_cost_reimbursement_red = (BadgeView) v.findViewById(R.id.office_cost_reimbursement_red);
		office_cost_reimbursement_red.hide();
	}


	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		// On success the reply is parsed; otherwise only the class name is passed to the base
		// class.
		if (isSuccess) {
			try {
				// "message" and "status_code" are both read before the status is checked, so a
				// reply missing either one throws and no badge changes.
				String message = jsonObject.getString("message");
				String status_code = jsonObject.getString("status_code");

				// Only status "00" updates badges; any other status shows the server's message
				// instead.
				if (status_code.equals("00")) {
					switch (requestCode) {
						case REQUEST_CODE_TODO: {
							// 请求成功
							JSONArray requestArray = jsonObject.getJSONArray("data");
							int num_count = requestArray.length();
							for(int i=0; i<num_count; i++) {
								JSONObject single_data = requestArray.getJSONObject(i);
								// "num" is read before the key checks, so an entry without it
								// throws and the remaining entries are skipped.
								int num = single_data.getInt("num");
								// Only key presence is tested, not its value; an entry
								// {"daily_cost_approval": ..., "num": 2} shows "2" on the cost
								// approval badge, and num 0 hides it.
								if (single_data.has(daily_cost_approval)) {
									if (num == 0) {
										office_cost_reimbursement_approve_red.setVisibility(View.GONE);
									} else {
										office_cost_reimbursement_approve_red.setVisibility(View.VISIBLE);
										office_cost_reimbursement_approve_red.setText(String.valueOf(num));
									}
								}
								if (single_data.has(work_leave_approval)) {
									if (num == 0) {
										office_leave_approve_red.setVisibility(View.GONE);
									} else {
										office_leave_approve_red.setVisibility(View.VISIBLE);
										office_leave_approve_red.setText(String.valueOf(num));
									}
								}
								// The data approval key drives the attendance approval badge.
								if (single_data.has(work_data_approval)) {
									if (num == 0) {
										office_attendance_approve_red.setVisibility(View.GONE);
									} else {
										office_attendance_approve_red.setVisibility(View.VISIBLE);
										office_attendance_approve_red.setText(String.valueOf(num));
									}
								}
							}
						}
					}
				} else {
					MessageUtil.showMsg(getActivity(), message);
				}
			} catch (JSONException e) {
				// A parse error ends the update, but badges already set by earlier entries keep
				// their new values.
				e.printStackTrace();
			}
		} else {
			// A failed request is handed to the base class with its exception name.
			handleException(classSimpleName);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case opens its activity; only the attendance check, my leave and reimbursement
		// entries also clear a badge.
		switch (v.getId()) {
		case R.id.ll_office_weibo:
			HRUtils.openActivity(getActivity(), WeiBoActivity.class);
			break;
		case R.id.ll_office_attendance_check:
			if(office_attendance_check_red.getVisibility() == View.VISIBLE){
				office_attendance_check_red.hide();
			}
			HRUtils.openActivity(getActivity(), AttendanceCheckActivity.class);
			break;
		case R.id.ll_office_attendance_approve:
			// The approval badges are not cleared on tap; their counts change only through the
			// arguments or handleServerData.
			HRUtils.openActivity(getActivity(), AttendanceApproveActivity.class);
			break;
		case R.id.ll_office_my_leave:
			if(office_my_leave_red.getVisibility() == View.VISIBLE){
				office_my_leave_red.hide();
			}
			HRUtils.openActivity(getActivity(), MyLeaveActivity.class);
			break;
		case R.id.ll_office_leave_approve:
			HRUtils.openActivity(getActivity(), LeaveApproveActivity.class);
			break;
		case R.id.ll_office_cost_reimbursement:
			if(office_cost_reimbursement_red.getVisibility() == View.VISIBLE){
				office_cost_reimbursement_red.hide();
			}
			HRUtils.openActivity(getActivity(), TripReimbursementActivity.class);
			break;
		case R.id.ll_office_cost_reimbursement_approve:
			HRUtils.openActivity(getActivity(), TripReimbursementApproveActivity.class);
			break;
		default:
			break;
		}
	}
}
