/*
 * Collects a comment in a bottom-anchored input dialog and opens the soft keyboard each time it is
 * shown. Pressing send trims the text. Empty input gets a toast and the dialog stays open;
 * otherwise the dialog dismisses and passes the trimmed text to the registered listener. setHint
 * turns a name into a reply prompt in the input field.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvevia.kaoqin.R;

public class AddCommentDialog extends Dialog {
    private EditText mCommentET;

    private OnSendClickListener mOnSendClickListener;


    public AddCommentDialog(final Context context) {
        super(context, R.style.comment_dialog_style);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_add_comment, null);
        mCommentET = (EditText) root.findViewById(R.id.dialog_comment_content);

        root.findViewById(R.id.dialog_send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input of only spaces counts as empty and triggers the toast
                // instead of a send.
                String content = mCommentET.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Dismissed before the callback; without a listener the trimmed text is
                    // dropped.
                    dismiss();
                    if (mOnSendClickListener != null) {
                        mOnSendClickListener.onSendClick(content);
                    }
                }

            }
        });

        setContentView(root);

        WindowManager.LayoutParams pageParams = getWindow().getAttributes();
        pageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        pageParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(pageParams);
    }

    public void setHint(String name) {
        // Builds the hint by putting the given name between a fixed prefix and a colon; a null
        // name is concatenated as the text "null".
        mCommentET.setHint("回复" + name + ":");
    }

    public interface OnSendClickListener {
        void onSendClick(String content);
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.mOnSendClickListener = onSendClickListener;
    }

    @Override
    public void show() {
        // super.show runs first so the window exists before the delayed focus and keyboard request
        // is posted.
        super.show();
        showInputMethod();
    }

    /**
     * Requests focus and the keyboard after a 100 ms delay so the window is attached first; the
     * request runs on the UI thread, posted to the input field.
     */
    private void showInputMethod() {
        mCommentET.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCommentET.setFocusable(true);
                mCommentET.setFocusableInTouchMode(true);
                mCommentET.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mCommentET.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mCommentET, 0);
            }
        }, 100);
    }
}
