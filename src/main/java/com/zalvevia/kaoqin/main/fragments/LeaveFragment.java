/*
 * A leave-request form: tapping a field either opens a local dialog (reason, start or end
 * date-time picker) or posts to the server for the leave types or approving leaders, and the
 * replies come back later through handleServerData, sorted by request code. The chosen type id and
 * leader object are kept in fields, so the text views can show names while the commit sends ids.
 * On commit, onClick checks that the fields are filled, that the length is a number and that the
 * start is not after the end. It then shows a review dialog, and only that dialog's confirm button
 * builds and posts the JSON payload. A successful reply clears the form.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.QueryLeaveActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;
import com.zalvevia.kaoqin.main.entity.WorkLeaveType;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.datetime.ScreenInfo;
import com.zalvevia.kaoqin.main.view.datetime.WheelMain;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;
import com.zalvevia.kaoqin.main.widget.DateTimeDialog;
import com.zalvevia.kaoqin.main.widget.LeaveReasonDialog;
import com.zalvevia.kaoqin.main.widget.LeaveReviewDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveLeaderDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveTypeDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假Fragment
 */
@Deprecated
public class LeaveFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = LeaveFragment.class.getSimpleName();

	/**
	 * 请求编码:请假类型
	 */
	public static final int REQUEST_CODE_LEAVE_TYPE = 1;
	/**
	 * 请求编码:领导审批
	 */
	public static final int REQUEST_CODE_LEAVE_LEADER = 2;
	/**
	 * 请求编码:提交请假
	 */
	public static final int REQUEST_CODE_COMMIT_LEAVE = 3;

	/**
	 * The commit step validates the trimmed text of these views; the type and leader views show
	 * names only, and the matching ids are kept in the fields below.
	 */
	private TextView mLeaveType, mLeaveReason, mLeaveStartDate, mLeaveEndDate, mLeaveLeader;
	/**
	 * The user types the length freely; it is parsed as a Float only on commit.
	 */
	private EditText mLeaveTimeLength;

	/** 选择的领导 */
	private WorkLeaveLeader selectedLeader;
	/** 选择的请假类型的id */
	private int leaveTypeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached by the fragment machinery,
		// not here.
		View view = inflater.inflate(R.layout.fragment_leave, container, false);

		initViews(view);

		return view;
	}

	private void initViews(View parentView) {
		// Every clickable view routes to this fragment's onClick; the time-length EditText gets no
		// listener because it is typed into directly.
		parentView.findViewById(R.id.btn_myleaves).setOnClickListener(this);
		mLeaveType = (TextView) parentView.findViewById(R.id.tv_leave_type);
		mLeaveType.setOnClickListener(this);
		mLeaveReason = (TextView) parentView.findViewById(R.id.tv_leave_reason);
		mLeaveReason.setOnClickListener(this);
		mLeaveStartDate = (TextView) parentView.findViewById(R.id.tv_leave_start_date);
		mLeaveStartDate.setOnClickListener(this);
		mLeaveEndDate = (TextView) parentView.findViewById(R.id.tv_leave_end_date);
		mLeaveEndDate.setOnClickListener(this);
		mLeaveLeader = (TextView) parentView.findViewById(R.id.tv_leave_leader);
		mLeaveLeader.setOnClickListener(this);
		mLeaveTimeLength = (EditText) parentView.findViewById(R.id.et_leave_time_length);
		parentView.findViewById(R.id.bt_leave_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的请假
		case R.id.btn_myleaves:
			HRUtils.openActivity(getActivity(), QueryLeaveActivity.class);
			break;
		// 请假类型
		case R.id.tv_leave_type: {
			// The types are fetched on every tap with no params; the picker dialog opens only in
			// handleServerData, once the reply arrives.
			postToServer(API.GET_LEVAE_TYPE_URL, null, REQUEST_CODE_LEAVE_TYPE, "正在加载...");
		}
			break;
		// 请假原由
		case R.id.tv_leave_reason: {
			final LeaveReasonDialog leaveReasonDialog = new LeaveReasonDialog(getActivity());
			// The dialog is prefilled with the current reason, so the user edits it rather than
			// starting over.
			String reason = mLeaveReason.getText().toString().trim();
			if (!TextUtils.isEmpty(reason)) {
				leaveReasonDialog.setReasonText(reason);
			}
			leaveReasonDialog.setOnLeaveReasonSave(new LeaveReasonDialog.LeaveReasonSaveClickListener() {

				@Override
				public void onLeaveReasonSave(String txt) {

					leaveReasonDialog.dismiss();

					// Saving empty text clears the view and restores its hint, so the field shows
					// a prompt again.
					if (TextUtils.isEmpty(txt)) {
						mLeaveReason.setText("");
						mLeaveReason.setHint("请输入请假原由");
					} else {
						mLeaveReason.setText(txt);
					}
				}
			});
			leaveReasonDialog.show();
		}
			break;
		// 开始日期
		case R.id.tv_leave_start_date:
			selectDate(mLeaveStartDate);
			break;
		// 结束日期
		case R.id.tv_leave_end_date:
			selectDate(mLeaveEndDate);
			break;
		// 审批领导
		case R.id.tv_leave_leader:
			// Unlike the type request, no progress message text is passed here.
			postToServer(API.GET_LEVAE_LEADER_URL, null, REQUEST_CODE_LEAVE_LEADER, null);
			break;
		// 提交
		case R.id.bt_leave_commit: {

			// The fields are checked in order: type, start, end, length, then leader. The first
			// missing one shows a message, and break leaves the switch without opening the review.
			// The reason may be empty.
			String type = mLeaveType.getText().toString().trim();
			if (TextUtils.isEmpty(type)) {
				MessageUtil.showMsg(getActivity(), "请先选择请假类型");
				break;
			}

			String reasons = mLeaveReason.getText().toString().trim();

			String start_date = mLeaveStartDate.getText().toString().trim();
			if (TextUtils.isEmpty(start_date)) {
				MessageUtil.showMsg(getActivity(), "请先选择起始时间");
				break;
			}
			String end_date = mLeaveEndDate.getText().toString().trim();
			if (TextUtils.isEmpty(end_date)) {
				MessageUtil.showMsg(getActivity(), "请先选择结束时间");
				break;
			}
			String time_lengthStr = mLeaveTimeLength.getText().toString().trim();
			if (TextUtils.isEmpty(time_lengthStr)) {
				MessageUtil.showMsg(getActivity(), "请输入请假时长");
				break;
			}
			// Text that is not a number, such as "abc" or ".", is refused with a message.
			final Float time_length;
			try {
				time_length = Float.valueOf(time_lengthStr);
			} catch (NumberFormatException e) {
				MessageUtil.showMsg(getActivity(), "请输入正确的请假时长");
				break;
			}

			String leader = mLeaveLeader.getText().toString().trim();
			if (TextUtils.isEmpty(leader)) {
				MessageUtil.showMsg(getActivity(), "请选择审批领导");
				break;
			}

			// This pattern matches the one selectDate writes, so the picker's text parses. For
			// example, a start of 18:00 and an end of 09:00 on the same day makes
			// startDate.after(endDate) true and stops here. Equal times pass because after is
			// strict.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			try {
				Date startDate = df.parse(start_date);
				Date endDate = df.parse(end_date);
				if (startDate.after(endDate)) {
					MessageUtil.showMsg(getActivity(), "结束日期不能早于起始日期");
					break;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			final LeaveReviewDialog leaveReviewDialog = new LeaveReviewDialog(getActivity());
			// The review shows the leader's name, taken from selectedLeader rather than from the
			// text view.
			leaveReviewDialog.setValue(type, reasons, start_date, end_date, time_length, selectedLeader.user_name);
			leaveReviewDialog.setOnLeaveReviewCommitClickListener(new LeaveReviewDialog.LeaveReviewCommitClickListener() {

				@Override
				public void onLeaveReviewCommit() {

					leaveReviewDialog.dismiss();

					try {

						// The payload carries ids rather than names: leaveTypeId, and the leader's
						// user_id as a string. The dates and reason are read from the views again
						// at confirm time, while time_length is the value parsed earlier.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("user_id", HRApp.mSysUser.id);
						jsonObject.put("begin_time", mLeaveStartDate.getText().toString());
						jsonObject.put("end_time", mLeaveEndDate.getText().toString());
						jsonObject.put("type_id", leaveTypeId);
						jsonObject.put("time_length", time_length);
						jsonObject.put("cause", mLeaveReason.getText().toString());
						jsonObject.put("leaders", String.valueOf(selectedLeader.user_id));

						RequestParams params = new RequestParams();
						// The whole JSON object is sent as a single form field named params.
						params.put("params", jsonObject.toString());

						postToServer(API.COMMIT_LEAVE_URL, params, REQUEST_CODE_COMMIT_LEAVE, "正在提交请假数据...");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			leaveReviewDialog.show();

		}
			break;

		default:
			break;
		}

	}

	/**
	 * 筛选日期
	 * 
	 * @param textView
	 *            儲存筛选日期的textView
	 */
	private void selectDate(final TextView textView) {
		// This uses the same pattern as the commit check's parser, so the saved text parses there.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		View dateTimePickerView = LayoutInflater.from(getActivity()).inflate(R.layout.datetime_picker, null);
		// ScreenInfo is initialised before getHeight is read on the next lines.
		ScreenInfo.init(getActivity());
		final WheelMain wheelMain = new WheelMain(dateTimePickerView, true);
		wheelMain.screenheight = ScreenInfo.getHeight();
		String time = textView.getText().toString();
		Calendar calendar = Calendar.getInstance();

		// If the view already holds a valid date-time, the picker opens at it; otherwise it opens
		// at the current time from Calendar.getInstance.
		if (WheelMain.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed as is to initDateTimePicker.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, hour, minute);

		final DateTimeDialog date_dialog = new DateTimeDialog(getActivity(), dateTimePickerView);
		date_dialog.setOnSaveDateTimeListener(new DateTimeDialog.DateTimeClickListener() {

			@Override
			public void onSaveDateTime() {
				// The text changes only when the user saves. It is not compared with the other
				// date here; that check happens on commit.
				textView.setText(wheelMain.getTime());
			}
		});
		date_dialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleServerData(JSONObject response, String className, Boolean success, int requestCode) {
		// When success is false, the reply is not read and handleException gets the className.
		if (success) {
			switch (requestCode) {
			case REQUEST_CODE_LEAVE_TYPE: {
				try {
					String stateCode = response.getString("status_code");
					// A status_code of "00" marks success for all three requests; any other value
					// is treated as a failure.
					if (stateCode.equals("00")) {
						JSONArray datas = response.getJSONArray("data");

						final List<WorkLeaveType> list = ParseJsonUtil.getList(datas, WorkLeaveType.class);

						if (list != null && list.size() != 0) {
							final SelectLeaveTypeDialog leaveTypeDialog = new SelectLeaveTypeDialog(getActivity(), list);
							leaveTypeDialog.show();
							leaveTypeDialog.setLeaveTypeClickListener(new SelectLeaveTypeDialog.LeaveTypeClickListener() {

								@Override
								public void onLeaveTypeClick(WorkLeaveType leave_type) {
									leaveTypeDialog.dismiss();
									// The name is shown, while the id is kept for the payload.
									mLeaveType.setText(leave_type.leave_name);
									leaveTypeId = leave_type.id;
								}
							});
						} else {
							MessageUtil.showMsg(getActivity(), "获取请假类型失败,请重试");
						}

					} else {
						MessageUtil.showMsg(getActivity(), response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case REQUEST_CODE_LEAVE_LEADER: {
				try {
					String stateCode = response.getString("status_code");
					if (stateCode.equals("00")) {

						JSONArray datas = response.getJSONArray("data");

						final List<WorkLeaveLeader> list = ParseJsonUtil.getList(datas, WorkLeaveLeader.class);

						// If the leader list is null or empty, no dialog opens and no message is
						// shown, unlike the leave-type case.
						if (list != null && list.size() != 0) {
							final SelectLeaveLeaderDialog leaveLeaderDialog = new SelectLeaveLeaderDialog(getActivity(),
									list);
							leaveLeaderDialog.setOnLeaveLeaderClickListener(new SelectLeaveLeaderDialog.LeaveLeaderClickListener() {

								@Override
								public void onLeaderclick(WorkLeaveLeader leader) {
									leaveLeaderDialog.dismiss();
									// The whole leader object is stored, because commit needs both
									// its user_name and its user_id.
									selectedLeader = leader;
									mLeaveLeader.setText(selectedLeader.user_name);
								}
							});
							leaveLeaderDialog.show();
						}

					} else {
						MessageUtil.showMsg(getActivity(), "获取审批领导失败,请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case REQUEST_CODE_COMMIT_LEAVE: {
				try {
					String stateCode = response.getString("status_code");
					if (stateCode.equals("00")) {
						MessageUtil.showMsg(getActivity(), "提交成功");

						// After success the form texts are cleared. leaveTypeId and selectedLeader
						// keep their old values, but the emptied texts force the user to pick
						// again before the next commit passes validation.
						mLeaveType.setText(null);
						mLeaveReason.setText(null);
						mLeaveStartDate.setText(null);
						mLeaveEndDate.setText(null);
						mLeaveLeader.setText(null);
						mLeaveTimeLength.setText(null);

					} else {
						// On failure the server's message is shown in a tips dialog, and the form
						// keeps its input so the user can retry.
						CommonTipsDialog dialog = new CommonTipsDialog(getActivity());
						dialog.setTitle("提示");
						dialog.setMessage(response.getString("message"));
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}

		} else {
			handleException(className);
		}
	}
}
