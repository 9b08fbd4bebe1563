/*
 * Centered dialog that asks for a name and a phone number. The add button checks the name first
 * and then the phone. At the first empty field it shows a message through MessageUtil and stays
 * open. Only when both fields are non-empty after trimming does it dismiss and pass both values to
 * the listener; cancel just dismisses.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;

public class AddContactsDialog extends Dialog{
    private EditText mName,mPhone;
    private AddClickListener addClickListener;
    public AddContactsDialog(final Context context) {
        super(context, R.style.comment_dialog_style);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_add_contacts, null);
        mName = (EditText) root.findViewById(R.id.et_dialog_add_contacts_name);
        mPhone = (EditText) root.findViewById(R.id.et_dialog_add_contacts_phone);
        root.findViewById(R.id.btn_dialog_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    MessageUtil.showMsg(context, "请输入姓名");
                    // Returning here means the phone field is not checked until a name is entered,
                    // so one press produces at most one message.
                    return;
                }
                String phone = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MessageUtil.showMsg(context, "请输入手机号");
                    return;
                }
                // The values are trimmed but not otherwise checked, so any non-blank phone text is
                // accepted and passed on after the dialog closes.
                dismiss();
                if (addClickListener != null) {
                    addClickListener.addClick(name, phone);
                }
            }
        });
        // Cancel dismisses without calling the listener, and the typed text stays in the fields
        // for the next show of this instance.
        root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // Full width with content height, and centered rather than bottom-anchored like the
        // comment and action-sheet dialogs.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    public void setAddClickListener(AddClickListener _addClickListener) {
        this.addClickListener = _addClickListener;
    }

    public interface AddClickListener {
        void addClick(String name, String phone);
    }
}
