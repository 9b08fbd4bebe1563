/*
 * Centered read-only dialog that shows a status, an address, a time and a remark, each filled in
 * by its own setter. The listener is given at construction. The OK button is the only click this
 * dialog handles: it dismisses the dialog and then calls the listener.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;

public class CheckStatusDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater mInflater;

    private TextView mStatus, mAddress, mTime, mMemo;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * May be null; the OK handler checks for that before calling it.
     */
    private OnStatusClickListener onClickListener;

    public CheckStatusDialog(Context context,OnStatusClickListener _onClickListener) {
        super(context, R.style.common_dialog_style);
        onClickListener = _onClickListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.dialog_check_status, null);
        mStatus = (TextView) rootView.findViewById(R.id.dialog_check_status_tv_status);
        mAddress = (TextView) rootView.findViewById(R.id.dialog_check_status_tv_address);
        mTime = (TextView) rootView.findViewById(R.id.dialog_check_status_tv_time);
        mMemo = (TextView) rootView.findViewById(R.id.dialog_check_status_tv_remark);

        rootView.findViewById(R.id.dialog_check_status_btn_ok).setOnClickListener(this);

        setContentView(rootView);
        // Layout attributes are applied after setContentView so the dialog is sized to its content
        // and centered.
        mLayoutParams = this.getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }


    /**
     * The setters write straight into the text views, so they take effect whether called before or
     * after show.
     */
    public void setStatus(String name) {
        mStatus.setText(name);
    }

    public void setAddress(String address) {
        mAddress.setText(address);
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    public void setMemo(String memo) {
        mMemo.setText(memo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK is the only view wired to this handler, so any other id falls through with no
            // action.
            case R.id.dialog_check_status_btn_ok:
                dismiss();
                // The dialog is already dismissed when the callback runs.
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
                break;

        }
    }
    public interface OnStatusClickListener {
        void onClick();
    }
}
