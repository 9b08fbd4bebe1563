/*
 * Shows a centered dialog with an editable reason field and save and cancel buttons. A caller may
 * prefill the field with setReasonText and registers a receiver with setOnLeaveReasonSave.
 * Pressing save hands the trimmed text to that receiver but leaves the dialog open, so the
 * receiver decides whether to dismiss it. Pressing cancel only dismisses.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvevia.kaoqin.R;

/**
 * 自定义请假事由对话框
 */
public class LeaveReasonDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater mInflater;
    private android.view.WindowManager.LayoutParams mLayoutParams;
    /**
     * Input read when save is pressed; trimming means "  sick  " reaches the listener as "sick"
     * and whitespace-only input arrives as an empty string.
     */
    private EditText mReason;

    /**
     * Stays null until setOnLeaveReasonSave is called, and save is then a no-op.
     */
    private LeaveReasonSaveClickListener leaveReasonSaveClickListener;

    /**
     * @param context 上下文对象
     */
    public LeaveReasonDialog(Context context) {
        super(context, R.style.common_dialog_style);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_leave_reason, null);
        mReason = (EditText) layout.findViewById(R.id.et_dialog_reason);
        layout.findViewById(R.id.btn_dialog_save).setOnClickListener(this);
        layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        setContentView(layout);

        // Window attributes are changed after setContentView and written back with setAttributes,
        // so the dialog is centered and sized to its content rather than to the style's defaults.
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }

    /**
     * 设置原有事由
     */
    public void setReasonText(String text) {
        mReason.setText(text);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_dialog_save:
                String reason = mReason.getText().toString().trim();
                if (leaveReasonSaveClickListener != null) {
                    leaveReasonSaveClickListener.onLeaveReasonSave(reason);
                }
                break;
            case R.id.btn_dialog_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }


    public void setOnLeaveReasonSave(LeaveReasonSaveClickListener _leaveReasonSaveClickListener) {
        this.leaveReasonSaveClickListener = _leaveReasonSaveClickListener;
    }

    /**
     * 事由保存的回调接口
     */
    public interface LeaveReasonSaveClickListener {
        void onLeaveReasonSave(String reason);
    }

}
