/*
 * Shows a centred, non-cancelable failure notice with a title, a message and one OK button. The
 * constructor inflates the layout, keeps the two text views and sizes the window to its content.
 * setTitle and setMessage write straight into those views, and OK only dismisses, with no callback
 * for the caller.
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
import com.zalvevia.kaoqin.main.view.MarqueeTextView;

/**
 * 失败提示对话框
 */
public class FailedDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private TextView mTitle;
    /**
     * Held as MarqueeTextView, so the layout's message view must be of that type or the cast in
     * the constructor fails.
     */
    private MarqueeTextView mMessage;

    public FailedDialog(Context context) {
        super(context, R.style.common_dialog_style);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_faild, null);

        mTitle = (TextView) layout.findViewById(R.id.dialog_faild_tv_title);
        mMessage = (MarqueeTextView) layout.findViewById(R.id.dialog_faild_tv_message);
        layout.findViewById(R.id.dialog_faild_btn_ok).setOnClickListener(this);


        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);

        setCancelable(false);
    }

    /**
     * A String argument resolves to this overload rather than to Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_faild_btn_ok:
                dismiss();
                break;
        }
    }
}
