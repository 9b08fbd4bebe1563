/*
 * Shows a small centered loading dialog whose message the caller sets with setText. It is made
 * cancelable, so the back key can close it.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;

/** 加载对话框 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends Dialog {
    private LayoutInflater inflater;
    private android.view.WindowManager.LayoutParams lp;
    private TextView mTitle;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_style);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_loading, null);
        // Message view that setText writes to.
        mTitle = (TextView) layout.findViewById(R.id.tv_progress_title);

        setContentView(layout);

        // Adjusted after setContentView so the dialog is centered and wraps its content.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCancelable(true);
    }

    /**
     * 设置弹出框显示的内容
     */
    public void setText(String text) {
        mTitle.setText(text);
    }
}
