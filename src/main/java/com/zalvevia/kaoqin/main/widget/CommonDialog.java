/*
 * Shows a centred confirm dialog with a title, a message and OK and Cancel buttons, all built from
 * an inflated layout in the constructor. Callers fill the text through setTitle and setMessage and
 * register an OK callback with setOnOKClickListener. onClick handles both buttons: it runs the
 * callback only for OK and dismisses in both cases. The dialog is not cancelable, so back presses
 * do not close it and only the two buttons end it.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private onOKClickListener okClickListener;
    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private TextView mTitle;
    private TextView mMessage;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_style);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_common, null);

        mTitle = (TextView) layout.findViewById(R.id.tv_dialog_common_title);
        mMessage = (TextView) layout.findViewById(R.id.tv_dialog_common_message);

        layout.findViewById(R.id.btn_dialog_common_ok).setOnClickListener(this);
        layout.findViewById(R.id.btn_dialog_common_cancel).setOnClickListener(this);

        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);

        setCancelable(false);
    }

    public interface onOKClickListener {
        void onOKClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_common_ok:
                // The callback runs before dismiss, so it sees the dialog still showing; with no
                // listener set, OK closes just like Cancel.
                if (okClickListener != null) {
                    okClickListener.onOKClick();
                }
                dismiss();
                break;
            case R.id.btn_dialog_common_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument resolves here and fills the
     * layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setOnOKClickListener(onOKClickListener _OKClickListener) {
        this.okClickListener = _OKClickListener;
    }
}
