/*
 * Displays a read-only summary of a leave request in a centered dialog before it is submitted. The
 * caller fills the six text views through setValue and registers a commit receiver. The save
 * button forwards to that receiver without closing the dialog, and the cancel button only
 * dismisses. No values are cached, so setValue can be called again to refresh what is shown.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;

public class LeaveReviewDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;

    private TextView mLeaveType;
    private TextView mLeaveReason;
    private TextView mStartDate;
    private TextView mEndDate;
    private TextView mTimeLength;
    private TextView mLeader;

    /**
     * Receiver for the save button; while it is null, pressing save has no effect.
     */
    private LeaveReviewCommitClickListener _LeaveReviewCommitClickListener;

    public LeaveReviewDialog(Context context) {
        super(context, R.style.common_dialog_style);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_leave_review, null);
        layout.findViewById(R.id.btn_dialog_save).setOnClickListener(this);
        layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        this.mLeaveType = (TextView) layout.findViewById(R.id.dialog_leave_review_type);
        this.mLeaveReason = (TextView) layout.findViewById(R.id.dialog_leave_review_reason);
        this.mStartDate = (TextView) layout.findViewById(R.id.dialog_leave_review_startdate);
        this.mEndDate = (TextView) layout.findViewById(R.id.dialog_leave_review_enddate);
        this.mTimeLength = (TextView) layout.findViewById(R.id.dialog_leave_review_timelength);
        this.mLeader = (TextView) layout.findViewById(R.id.dialog_leave_review_leader);
        setContentView(layout);

        // Applied after setContentView so the window is centered and wraps its content.
        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;
        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
    }

    /**
     * Copies each argument straight into its text view; only the reason and the length get special
     * handling.
     */
    public void setValue(String type,String reason,String start_date,String end_date,Float time_length,String leader){
        mLeaveType.setText(type);
        // A null or empty reason shows "无" instead of a blank line.
        if(TextUtils.isEmpty(reason)){
            mLeaveReason.setText("无");
        }else {
            mLeaveReason.setText(reason);
        }
        mStartDate.setText(start_date);
        mEndDate.setText(end_date);
        // The Object overload of String.valueOf is chosen for a Float, so 1.5f shows "1.5", 2f
        // shows "2.0", and a null length shows "null" rather than throwing.
        mTimeLength.setText(String.valueOf(time_length));
        mLeader.setText(leader);
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            // The dialog stays open after the receiver runs; closing it is left to the caller.
            case R.id.btn_dialog_save:
                if (_LeaveReviewCommitClickListener != null) {
                    _LeaveReviewCommitClickListener.onLeaveReviewCommit();
                }
            default:
                break;
        }
    }

    public void setOnLeaveReviewCommitClickListener(LeaveReviewCommitClickListener leaveReviewCommitClickListener) {
        this._LeaveReviewCommitClickListener = leaveReviewCommitClickListener;
    }

    public interface LeaveReviewCommitClickListener {
        void onLeaveReviewCommit();
    }
}
