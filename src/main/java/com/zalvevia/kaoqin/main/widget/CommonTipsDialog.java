/*
 * Shows a centred, non-cancelable notice with a title, a message and a single close button, laid
 * out the same way as the confirm dialog. The constructor inflates the layout and sizes the window
 * to its content. Callers fill the text through setTitle and setMessage and may register a close
 * callback. Because back presses are ignored, the close button is the only way out.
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

public class CommonTipsDialog extends Dialog implements View.OnClickListener {

    private onCloseClickListener closeClickListener;
    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private TextView mTitle;
    private TextView mMessage;

    public CommonTipsDialog(Context context) {
        super(context, R.style.common_dialog_style);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_common_tips, null);

        mTitle = (TextView) layout.findViewById(R.id.tv_dialog_common_tips_title);
        mMessage = (TextView) layout.findViewById(R.id.tv_dialog_common_tips_message);

        layout.findViewById(R.id.btn_dialog_common_tips_close).setOnClickListener(this);

        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);

        setCancelable(false);
    }

    public interface onCloseClickListener {
        void onCloseClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_common_tips_close:
                // Unlike the confirm dialog, this dismisses first and then calls the listener, so
                // the callback runs with the dialog already closed; with no listener it simply
                // closes.
                dismiss();
                if (closeClickListener != null) {
                    closeClickListener.onCloseClick();
                }
                break;
        }
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so it writes to
     * the layout's title view.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setOnCloseClickListener(onCloseClickListener _CloseClickListener) {
        this.closeClickListener = _CloseClickListener;
    }
}
