/*
 * Lets the user mark entries in a list of WorkLeaveLeader objects as copy recipients and then
 * confirm or cancel. The constructor clears isSelected on each passed entry before handing the
 * list to a CarbonCopierAdapter. When OK is pressed, the adapter is asked for the current
 * selection. OK forwards that selection to the OK receiver, or shows a prompt when the adapter
 * returns null; cancel only notifies the cancel receiver. Neither button dismisses, and the back
 * key is disabled, so the caller must dismiss the dialog.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.adapter.CarbonCopierAdapter;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;

import java.util.List;

public class SelectCopierDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private TextView mTitle;
    private ListView mListView;

    private CarbonCopierAdapter adapter;
    private CopierOkClickListener copierOkClickListener;
    private CopierCancleClickListener copierCancleClickListener;

    /**
     * Kept so onClick can pass a Context to MessageUtil.showMsg.
     */
    private Context mContext;

    public SelectCopierDialog(Context context, List<WorkLeaveLeader> leaders) {
        super(context, R.style.common_dialog_style);
        this.mContext = context;
        // Resets the flags on the caller's own objects, so a list reused from an earlier opening
        // starts with nothing marked.
        for (WorkLeaveLeader l : leaders) {
            l.isSelected = false;
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_select_copier, null);
        this.mTitle = (TextView) layout.findViewById(R.id.tv_copier_title);
        this.mListView = ((ListView) layout.findViewById(R.id.lv_select_leave_leader));
        this.mListView.setOnItemClickListener(this);
        layout.findViewById(R.id.bt_copier_ok).setOnClickListener(this);
        layout.findViewById(R.id.bt_copier_cancel).setOnClickListener(this);

        this.adapter = new CarbonCopierAdapter(context, leaders);
        this.mListView.setAdapter(this.adapter);
        setContentView(layout);

        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;

        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
        // With cancelable off, the back key does not close the dialog; only a dismiss call from
        // the caller does.
        setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_copier_ok:
                // The selection is read from the adapter at the moment OK is pressed, not
                // collected from row taps.
                List<WorkLeaveLeader> uList = this.adapter.getSelectedLeader();
                // Only a null result triggers the prompt; an empty list is still passed to the OK
                // receiver.
                if (uList != null) {
                    if (this.copierOkClickListener != null) {
                        this.copierOkClickListener.onOKclick(uList);
                    }
                } else {
                    MessageUtil.showMsg(this.mContext, "请选择审批人");
                }
                break;
            // The dialog stays open here; dismissing it is left to the cancel receiver or the
            // caller.
            case R.id.bt_copier_cancel:
                if (this.copierCancleClickListener != null) {
                    this.copierCancleClickListener.onCancelclick();
                }
                break;
        }
    }

    //设置确定按钮监听事件
    public void setOnCopierOkClickListener(CopierOkClickListener _copierOkClickListener) {
        this.copierOkClickListener = _copierOkClickListener;
    }

    public void setOnCopierCancleClickListener(CopierCancleClickListener _copierCancleClickListener) {
        this.copierCancleClickListener = _copierCancleClickListener;
    }

    //设置提示标题
    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public interface LeaveLeaderClickListener {
        void onLeaderclick(WorkLeaveLeader leaveLeader);
    }

    public interface CopierOkClickListener {
        void onOKclick(List<WorkLeaveLeader> ulist);
    }

    public interface CopierCancleClickListener {
        void onCancelclick();
    }
}
