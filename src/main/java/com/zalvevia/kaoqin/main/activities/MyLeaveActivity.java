/*
 * Lets the user fill in a leave request (type, reason, start and end time, length in a number
 * field, and an approving leader), review it in a dialog and send it to the server. Leave types
 * and leaders are fetched with postParams under distinct request codes. The replies come back
 * through handleServerData, which opens a selection dialog and stores the pick in leaveTypeId and
 * selectedLeader. The submit step later reads those fields. Reason and times are entered through
 * local dialogs. Submitting validates the form, confirms through a review dialog, then posts JSON
 * whose successful reply clears the form.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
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

public class MyLeaveActivity extends HRBaseActivity implements View.OnClickListener {
    private static final String TITLE = "请假";
    public static final String TAG = MyLeaveActivity.class.getSimpleName();
    /**
     * The three request codes tag each server call so that handleServerData can tell the replies
     * apart in its switch, so they must stay distinct.
     */
    public static final int REQUEST_CODE_LEAVE_TYPE = 1;
    public static final int REQUEST_CODE_LEAVE_LEADER = 2;
    public static final int REQUEST_CODE_COMMIT_LEAVE = 3;

    private TextView mLeaveType;
    private TextView mLeaveReason;
    private TextView mLeaveStartDate;
    private TextView mLeaveEndDate;
    private TextView mLeaveLeader;
    private EditText mLeaveTimeLength;
    /**
     * Set only by the leader dialog, together with the leader text view. Submit reads its
     * user_name for the review dialog and its user_id for the "leaders" field, relying on the
     * non-empty leader text to mean this field is set.
     */
    private WorkLeaveLeader selectedLeader;
    /**
     * Id of the chosen leave type, sent as type_id. It starts at 0 and is only overwritten by the
     * next type choice, never reset after a submit.
     */
    private int leaveTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myleave);
        initHeader(TITLE);
        initViews();
    }

    /**
     * Binds the form views and routes each tappable one to onClick. The length field has no
     * listener and is read only when submitting.
     */
    private void initViews() {
        findViewById(R.id.btn_myleaves).setOnClickListener(this);
        mLeaveType = (TextView) findViewById(R.id.tv_leave_type);
        mLeaveType.setOnClickListener(this);

        mLeaveReason = (TextView) findViewById(R.id.tv_leave_reason);
        mLeaveReason.setOnClickListener(this);

        mLeaveStartDate = (TextView) findViewById(R.id.tv_leave_start_date);
        mLeaveStartDate.setOnClickListener(this);

        mLeaveEndDate = (TextView) findViewById(R.id.tv_leave_end_date);
        mLeaveEndDate.setOnClickListener(this);

        mLeaveLeader = (TextView) findViewById(R.id.tv_leave_leader);
        mLeaveLeader.setOnClickListener(this);

        mLeaveTimeLength = (EditText) findViewById(R.id.et_leave_time_length);

        findViewById(R.id.bt_leave_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_myleaves:
                HRUtils.openActivity(this, QueryLeaveActivity.class);
                break;
            case R.id.tv_leave_type:
                // The type list is fetched again on every tap; the selection dialog appears only
                // once handleServerData receives the REQUEST_CODE_LEAVE_TYPE reply.
                postParams(API.GET_LEVAE_TYPE_URL, null, REQUEST_CODE_LEAVE_TYPE, "正在加载...");
                break;
            case R.id.tv_leave_reason: {
                final LeaveReasonDialog leaveReasonDialog = new LeaveReasonDialog(this);
                // Pre-fills the dialog with the current reason so reopening it edits the text
                // rather than starting blank.
                String reason = mLeaveReason.getText().toString().trim();
                if (!TextUtils.isEmpty(reason)) {
                    leaveReasonDialog.setReasonText(reason);
                }
                leaveReasonDialog.setOnLeaveReasonSave(new LeaveReasonDialog.LeaveReasonSaveClickListener() {
                    @Override
                    public void onLeaveReasonSave(String s) {
                        leaveReasonDialog.dismiss();
                        // Saving an empty reason clears the field and restores its hint, since the
                        // reason is optional for submit.
                        if (TextUtils.isEmpty(s)) {
                            mLeaveReason.setText("");
                            mLeaveReason.setHint("请输入请假原由");
                        } else {
                            mLeaveReason.setText(s);
                        }
                    }
                });
                leaveReasonDialog.show();
                break;
            }
            case R.id.tv_leave_start_date:
                selectDate(mLeaveStartDate);
                break;
            case R.id.tv_leave_end_date:
                selectDate(mLeaveEndDate);
                break;
            case R.id.tv_leave_leader:
                // Same fetch-then-dialog flow as the type list, but with null as the last argument
                // where the type request passes its loading text.
                postParams(API.GET_LEVAE_LEADER_URL, null, REQUEST_CODE_LEAVE_LEADER, null);
                break;
            // Checks run in the order type, start, end, length, leader. The first empty or invalid
            // field shows a message and returns, so later fields are not checked.
            case R.id.bt_leave_commit: {
                String type = mLeaveType.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    MessageUtil.showMsg(this, "请先选择请假类型");
                    return;
                }
                String reasons = mLeaveReason.getText().toString().trim();
                String start_date = mLeaveStartDate.getText().toString().trim();
                if (TextUtils.isEmpty(start_date)) {
                    MessageUtil.showMsg(this, "请先选择起始时间");
                    return;
                }
                String end_date = mLeaveEndDate.getText().toString().trim();
                if (TextUtils.isEmpty(end_date)) {
                    MessageUtil.showMsg(this, "请先选择结束时间");
                    return;
                }
                String time_lengthStr = mLeaveTimeLength.getText().toString().trim();
                if (TextUtils.isEmpty(time_lengthStr)) {
                    MessageUtil.showMsg(this, "请输入请假时长");
                    return;
                }
                // Input such as "." or "1.2.3" is no number and is refused with a message.
                final Float time_length;
                try {
                    time_length = Float.valueOf(time_lengthStr);
                } catch (NumberFormatException e) {
                    MessageUtil.showMsg(this, "请输入正确的请假时长");
                    return;
                }
                String leader = mLeaveLeader.getText().toString().trim();
                if (TextUtils.isEmpty(leader)) {
                    MessageUtil.showMsg(this, "请选择审批领导");
                    return;
                }
                // Both times come from the picker in this pattern. Equal start and end pass,
                // because after() is false for equal dates; only a start strictly later than the
                // end is refused.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
                try {
                    Date startDate=sdf.parse(start_date);
                    Date endDate = sdf.parse(end_date);
                    if (startDate.after(endDate)){
                        MessageUtil.showMsg(this,"结束日期不能早于起始日期");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                final LeaveReviewDialog leaveReviewDialog = new LeaveReviewDialog(this);
                // The leader name shown comes from selectedLeader rather than the leader text
                // view. The length is the parsed Float, not the raw input.
                leaveReviewDialog.setValue(type, reasons, start_date, end_date, time_length, selectedLeader.user_name);
                leaveReviewDialog.setOnLeaveReviewCommitClickListener(new LeaveReviewDialog.LeaveReviewCommitClickListener() {
                    @Override
                    public void onLeaveReviewCommit() {
                        leaveReviewDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", HRApp.mSysUser.id);
                            jsonObject.put("begin_time", mLeaveStartDate.getText().toString());
                            jsonObject.put("end_time", mLeaveEndDate.getText().toString());
                            jsonObject.put("type_id", leaveTypeId);
                            jsonObject.put("time_length",time_length);
                            jsonObject.put("cause",mLeaveReason.getText().toString());
                            // The leader id is sent as a string, so a user_id of 12 becomes "12".
                            jsonObject.put("leaders",String.valueOf(selectedLeader.user_id));
                            postToServer(API.COMMIT_LEAVE_URL,jsonObject,REQUEST_CODE_COMMIT_LEAVE,"正在提交请假数据...");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                leaveReviewDialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens a date-time wheel picker for the given view and, when the user saves, writes the
     * chosen time back into that same view. This is how the start and end fields are filled.
     */
    private void selectDate(final TextView textView) {

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
        View timepickerview = LayoutInflater.from(this).inflate(
                R.layout.datetime_picker, null);
        // ScreenInfo is initialized with this activity before its height is read into the wheel on
        // the next lines.
        ScreenInfo.init(this);
        final WheelMain wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = ScreenInfo.getHeight();
        String time = textView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        // Start the picker at the current value when it holds a valid date, otherwise at now
        if (WheelMain.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(sdf.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and it is passed on unchanged to
        // initDateTimePicker.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        DateTimeDialog date_dialog = new DateTimeDialog(this, timepickerview);
        date_dialog.setOnSaveDateTimeListener(new DateTimeDialog.DateTimeClickListener() {
            @Override
            public void onSaveDateTime() {
                // The picker's text becomes the field value that the submit step later parses with
                // "yyyy-MM-dd HH:mm".
                textView.setText(wheelMain.getTime());
            }
        });
        date_dialog.show();
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String tag, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case REQUEST_CODE_LEAVE_TYPE:
                    try {
                        if (jsonObject.getString("status_code").equals("00")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element of "data" is mapped to a WorkLeaveType by
                            // ParseJsonUtil.
                            final List<WorkLeaveType> list = ParseJsonUtil.getList(jsonArray, WorkLeaveType.class);
                            if (list != null && list.size() != 0) {
                                final SelectLeaveTypeDialog leaveTypeDialog = new SelectLeaveTypeDialog(this, list);
                                // The dialog is shown before its listener is set; a pick needs a
                                // user tap after show, so the listener is in place by then.
                                leaveTypeDialog.show();
                                leaveTypeDialog.setLeaveTypeClickListener(new SelectLeaveTypeDialog.LeaveTypeClickListener() {
                                    @Override
                                    public void onLeaveTypeClick(WorkLeaveType leave_type) {
                                        leaveTypeDialog.dismiss();
                                        mLeaveType.setText(leave_type.leave_name);
                                        // The name fills the view that submit checks for
                                        // emptiness, and the id is what gets sent as type_id.
                                        leaveTypeId = leave_type.id;
                                    }
                                });
                            } else {
                                // A null or empty list shows a retry message instead of an empty
                                // dialog.
                                MessageUtil.showMsg(this, "获取请假类型失败,请重试");
                            }
                        } else {
                            // For a non-"00" status the server's own message is shown.
                            MessageUtil.showMsg(this, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // Missing keys or parse failures in the reply are only logged, and no
                        // dialog opens.
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_LEAVE_LEADER:
                    try {
                        if (jsonObject.getString("status_code").equals("00")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element of "data" is mapped to a WorkLeaveLeader, whose
                            // user_name and user_id are used later.
                            List<WorkLeaveLeader> list = ParseJsonUtil.getList(jsonArray, WorkLeaveLeader.class);
                            if (list != null && list.size() != 0) {
                                final SelectLeaveLeaderDialog leaveLeaderDialog = new SelectLeaveLeaderDialog(this, list);
                                leaveLeaderDialog.setOnLeaveLeaderClickListener(new SelectLeaveLeaderDialog.LeaveLeaderClickListener() {
                                    @Override
                                    public void onLeaderclick(WorkLeaveLeader leader) {
                                        leaveLeaderDialog.dismiss();
                                        selectedLeader = leader;
                                        mLeaveLeader.setText(selectedLeader.user_name);
                                    }
                                });
                                leaveLeaderDialog.show();
                            }
                        } else {
                            // Unlike the type branch, a non-"00" status shows a fixed retry
                            // message rather than the server's message, and an empty list shows
                            // nothing.
                            MessageUtil.showMsg(this, "获取审批领导失败,请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_COMMIT_LEAVE:
                    try {
                        if (jsonObject.getString("status_code").equals("00")) {
                            MessageUtil.showMsg(this, "提交成功");
                            // Success clears every view. leaveTypeId and selectedLeader keep their
                            // old values, but the empty texts make submit refuse until a type and
                            // a leader are picked again.
                            mLeaveType.setText(null);
                            mLeaveReason.setText(null);
                            mLeaveStartDate.setText(null);
                            mLeaveEndDate.setText(null);
                            mLeaveLeader.setText(null);
                            mLeaveTimeLength.setText(null);
                        } else {
                            // A rejected submit keeps the form filled and shows the server's
                            // message in a tips dialog, so the user can correct it and resend.
                            final CommonTipsDialog dialog=new CommonTipsDialog(this);
                            dialog.setTitle("提示");
                            dialog.setMessage(jsonObject.getString("message"));
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Transport-level failures go to handleException with the request's tag, and no form
            // state changes.
            handleException(tag);
        }
    }
}
