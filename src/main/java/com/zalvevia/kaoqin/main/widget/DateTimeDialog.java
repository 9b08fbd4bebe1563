/*
 * Wraps a picker view supplied by the caller in a full-width dialog with Save and Cancel buttons.
 * The constructor places the picker into the layout's container, then stretches the window across
 * the screen width while its height follows the content. Save dismisses and then fires the save
 * callback, which takes no arguments, so the caller reads the chosen value from the picker it
 * passed in; Cancel only dismisses. The dialog stays cancelable, so a back press also closes it
 * without saving.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalvevia.kaoqin.R;

/**
 * 时间选择对话框
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private RelativeLayout dateTimeLayout;
    private DateTimeClickListener _dateTimeClickListener;

    public interface DateTimeClickListener {
        void onSaveDateTime();
    }

    public DateTimeDialog(Context context, View dateTimePicker) {
        super(context, R.style.common_dialog_style);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_date_time, null);

        dateTimeLayout = (RelativeLayout) layout.findViewById(R.id.rl_picker_content);
        // ViewGroup.addView throws if the picker already has a parent, so each dialog needs a
        // picker that is not attached anywhere else.
        dateTimeLayout.addView(dateTimePicker, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.findViewById(R.id.btn_dialog_save).setOnClickListener(this);
        layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_save:
                dismiss();
                if (_dateTimeClickListener != null) {
                    _dateTimeClickListener.onSaveDateTime();
                }
                break;
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
        }
    }

    public void setOnSaveDateTimeListener(DateTimeClickListener dateTimeClickListener) {
        _dateTimeClickListener = dateTimeClickListener;
    }
}
