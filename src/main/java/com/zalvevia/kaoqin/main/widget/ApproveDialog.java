/*
 * Collects an approval decision, an optional reason, and whether a direct leader or copied leaders
 * are needed. The radio buttons set approval_result to one of two fixed labels, starting at agree.
 * When either checkbox is turned on, it asks the SelectLeaderClickListener to let the caller pick
 * people, and the caller passes them back through setLeaderInfo or setCopierInfo. Save dismisses
 * the dialog and reports the trimmed reason with the result. The caller reads the flags and
 * copiersId through the getters and the public field.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;

import java.util.List;

public class ApproveDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater mInflater;

    /**
     * Type codes passed to onSelectLeaderClick so one listener can tell the leader pick from the
     * copier pick.
     */
    public static final int LEADER = 0;//直接领导
    public static final int COPIER = 1;//抄送领导

    private WindowManager.LayoutParams mLayoutParams;

    private EditText mReason;            // reason edit text
    private RadioButton mAgree, mNotAgree;// agree or notagree

    /**
     * This flag, not the checkbox's own checked state, decides what the next leader-checkbox click
     * does.
     */
    private Boolean isNeedLeader = false;
    private CheckBox mNeedLeader;
    private LinearLayout mLeaderLayout;
    private TextView mLeader;

    /**
     * Comma-separated ids built by setCopierInfo; it stays empty until that method runs, and
     * neither hideCopierInfo nor unchecking clears it.
     */
    public String copiersId = "";//抄送领导id字符串
    private Boolean isNeedCopier = false;
    private CheckBox mNeedCopier;
    private LinearLayout mCopierLayout;
    private TextView mCopier;

    /**
     * Holds AGREE or NOTAGREE from construction on, and this is the value handed to
     * onApproveSureClick.
     */
    private String approval_result = "";
    private static final String AGREE = "同意";
    private static final String NOTAGREE = "驳回";

    private ApproveSureClickListener approveSureClickListener;
    private SelectLeaderClickListener selectLeaderClickListener;

    public ApproveDialog(Context context) {
        super(context, R.style.common_dialog_style);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.dialog_approve, null);
        mReason = (EditText) rootView.findViewById(R.id.et_dialog_approve_reason);
        rootView.findViewById(R.id.btn_dialog_save).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

        mAgree = (RadioButton) rootView.findViewById(R.id.rbt_dialog_approve_agree);
        mAgree.setOnClickListener(this);
        mNotAgree = (RadioButton) rootView.findViewById(R.id.rbt_dialog_approve_noagree);
        mNotAgree.setOnClickListener(this);

        mNeedLeader = (CheckBox) rootView.findViewById(R.id.cb_dialog_approve_select_leader);
        mNeedLeader.setOnClickListener(this);
        // Both checkboxes start unchecked with their info rows hidden, so the flags and the views
        // agree from the first show.
        mNeedLeader.setChecked(false);
        isNeedLeader = false;
        mLeaderLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_approve_leader_layout);
        mLeaderLayout.setVisibility(View.GONE);
        mLeader = (TextView) rootView.findViewById(R.id.tv_dialog_approve_leader);

        mNeedCopier = (CheckBox) rootView.findViewById(R.id.cb_dialog_approve_copy_leader);
        mNeedCopier.setOnClickListener(this);
        mNeedCopier.setChecked(false);
        isNeedCopier = false;
        mCopierLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_approve_copy_layout);
        mCopierLayout.setVisibility(View.GONE);
        mCopier = (TextView) rootView.findViewById(R.id.tv_dialog_approve_copier);

        // Agree is preselected, so saving without touching the radios reports AGREE.
        mAgree.setChecked(true);
        mNotAgree.setChecked(false);
        approval_result = AGREE;

        setContentView(rootView);
        mLayoutParams = this.getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
        // The dialog is not cancelable, so back and outside taps do not close it; only the cancel
        // and save buttons dismiss it.
        setCancelable(false);
    }

    public void setReasonText(String info) {
        mReason.setText(info);
    }

    /**
     * Shows the leader row with the chosen name; it does not set isNeedLeader, which only the
     * checkbox click turns on.
     */
    public void setLeaderInfo(String name) {
        mLeaderLayout.setVisibility(View.VISIBLE);
        mLeader.setText(name);
    }

    /**
     * Resets the flag, the checkbox and the row together so the three stay in step.
     */
    public void hideLeaderInfo() {
        isNeedLeader = false;
        mNeedLeader.setChecked(false);
        mLeaderLayout.setVisibility(View.GONE);
    }

    public void hideCopierInfo() {
        isNeedCopier = false;
        mNeedCopier.setChecked(false);
        mCopierLayout.setVisibility(View.GONE);
    }

    /**
     * Requires a non-empty list, since the first entry is read without a check. Names are joined
     * with a full-width comma for display and ids with an ASCII comma; for two entries with ids 3
     * and 7, copiersId becomes "3,7". Calling it again replaces the previous names and ids.
     */
    public void setCopierInfo(List<WorkLeaveLeader> list) {
        mCopierLayout.setVisibility(View.VISIBLE);
        String disname = "";
        if (list.size() == 1) {
            disname = list.get(0).user_name;
            copiersId = list.get(0).user_id.toString();
        } else {
            disname = list.get(0).user_name;
            copiersId = list.get(0).user_id.toString();
            for (int i = 1; i < list.size(); i++) {
                disname = disname + "，" + list.get(i).user_name;
                copiersId = copiersId + "," + list.get(i).user_id;
            }
        }
        mCopier.setText(disname);

    }


    public boolean isNeedLeader() {
        return isNeedLeader;
    }

    public boolean isNeedCopier() {
        return isNeedCopier;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            case R.id.rbt_dialog_approve_agree:
                // Both radio buttons are set explicitly so that only the tapped one is checked and
                // approval_result matches it.
                mAgree.setChecked(true);
                mNotAgree.setChecked(false);
                approval_result = AGREE;
                break;
            case R.id.rbt_dialog_approve_noagree:
                mAgree.setChecked(false);
                mNotAgree.setChecked(true);
                approval_result = NOTAGREE;
                break;
            case R.id.cb_dialog_approve_select_leader:
                //选择直接领导
                if (isNeedLeader) {
                    isNeedLeader = false;
                    mNeedLeader.setChecked(false);
                    mLeaderLayout.setVisibility(View.GONE);
                } else {
                    isNeedLeader = true;
                    mNeedLeader.setChecked(true);
                    if (selectLeaderClickListener != null) {
                        selectLeaderClickListener.onSelectLeaderClick(LEADER);
                    }
                }
                break;
            case R.id.cb_dialog_approve_copy_leader:
                // Same toggle pattern for copied leaders: turning it on asks the listener with
                // COPIER, and turning it off hides the row but keeps the old copiersId.
                if (isNeedCopier) {
                    isNeedCopier = false;
                    mNeedCopier.setChecked(false);
                    mCopierLayout.setVisibility(View.GONE);
                } else {
                    isNeedCopier = true;
                    mNeedCopier.setChecked(true);

                    if (selectLeaderClickListener != null) {
                        selectLeaderClickListener.onSelectLeaderClick(COPIER);
                    }

                }
                break;

            case R.id.btn_dialog_save:
                // Dismisses before reading the reason, which is trimmed, so a blank reason is
                // reported as an empty string.
                dismiss();
                String reason = mReason.getText().toString().trim();
                if (TextUtils.isEmpty(reason)){
                    reason = "";
                }
                if (approveSureClickListener != null) {
                    // The flags are not passed here; the caller checks isNeedLeader, isNeedCopier
                    // and copiersId itself.
                    approveSureClickListener.onApproveSureClick(reason, approval_result);
                }
                break;

        }
    }

    public void setOnApproveSureClickListener(ApproveSureClickListener _approveSureClickListener) {
        this.approveSureClickListener = _approveSureClickListener;
    }

    public interface ApproveSureClickListener {
        void onApproveSureClick(String reason, String approval_result);
    }

    public void setOnSelectLeaderClickListener(SelectLeaderClickListener _selectLeaderClickListener) {
        this.selectLeaderClickListener = _selectLeaderClickListener;
    }

    public interface SelectLeaderClickListener {
        void onSelectLeaderClick(int type);
    }
}
