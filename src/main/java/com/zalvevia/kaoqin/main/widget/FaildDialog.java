/*
 * Shows a centered, non-cancelable dialog with a title and a message; its OK button is the only
 * way to close it. Callers set the text with setTitle and setMessage, which write into views
 * looked up once in the constructor.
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
import com.zalvevia.kaoqin.main.view.MarqueeTextView;

public class FaildDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflater;
    private TextView mTitle;
    private MarqueeTextView mMessage;

    private WindowManager.LayoutParams mLayoutParams;

    public FaildDialog(Context context) {
        super(context, R.style.common_dialog_style);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = mInflater.inflate(R.layout.dialog_faild, null);
        mTitle = (TextView) root.findViewById(R.id.dialog_faild_tv_title);
        mMessage = (MarqueeTextView) root.findViewById(R.id.dialog_faild_tv_message);
        root.findViewById(R.id.dialog_faild_btn_ok).setOnClickListener(this);
        setContentView(root);

        // The window's attributes are edited and written back so the dialog wraps its content and
        // sits centered.
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);

        // The back key and touches outside do not cancel it.
        setCancelable(false);
    }

    /**
     * This overloads Dialog's setTitle for a String argument; a CharSequence argument still goes
     * to Dialog's own version instead of mTitle.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        // The OK button is the only view given this listener.
        switch (v.getId()) {
            case R.id.dialog_faild_btn_ok:
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
