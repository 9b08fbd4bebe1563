/*
 * Shows a list of WorkLeaveLeader entries and reports a single tapped entry to the leader
 * receiver. The constructor clears isSelected on each passed entry before handing the list to a
 * LeaveLeaderAdapter. The dialog is not cancelable, so the cancel button dismisses it first and
 * then notifies the cancel receiver. A row tap does not dismiss, which leaves closing the dialog
 * to the leader receiver.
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

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.adapter.LeaveLeaderAdapter;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;

import java.util.List;

public class SelectLeaveLeaderDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private ListView mListView;

    private LeaveLeaderAdapter adapter;

    private LeaveLeaderClickListener leaderClickListener;
    private LeaveLeaderCancleClickListener cancleClickListener;

    public SelectLeaveLeaderDialog(Context context, List<WorkLeaveLeader> leaders) {
        super(context, R.style.common_dialog_style);
        // Mutates the caller's objects so that a reused list shows no leftover selection.
        for (WorkLeaveLeader l : leaders) {
            l.isSelected = false;
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_select_leave_leader, null);
        this.mListView = ((ListView) layout.findViewById(R.id.lv_select_leave_leader));
        this.mListView.setOnItemClickListener(this);
        layout.findViewById(R.id.bt_leave_leader_cancel).setOnClickListener(this);

        this.adapter = new LeaveLeaderAdapter(context, leaders);
        this.mListView.setAdapter(this.adapter);
        setContentView(layout);

        // Set after setContentView so the dialog is centered and wraps its content.
        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;

        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
        // The back key is disabled, so only the cancel button or a dismiss call from the caller
        // closes the dialog.
        setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        ListView listView = (ListView) parent;
        // The item is forwarded as returned; only the receiver is checked for null.
        WorkLeaveLeader leaveLeader = (WorkLeaveLeader) listView.getItemAtPosition(i);
        if (this.leaderClickListener != null) {
            this.leaderClickListener.onLeaderclick(leaveLeader);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_leave_leader_cancel:
                // Dismissing before notifying means the cancel receiver runs while the dialog is
                // already closing and need not dismiss it again.
                dismiss();
                if (this.cancleClickListener != null) {
                    this.cancleClickListener.onCancelclick();
                }
                break;
        }
    }

    public void setOnLeaveLeaderClickListener(LeaveLeaderClickListener _leaderClickListener) {
        this.leaderClickListener = _leaderClickListener;
    }

    public void setOnLeaveLeaderCancleClickListener(LeaveLeaderCancleClickListener _cancleClickListener) {
        this.cancleClickListener = _cancleClickListener;
    }

    public interface LeaveLeaderClickListener {
        void onLeaderclick(WorkLeaveLeader leaveLeader);
    }

    public interface LeaveLeaderCancleClickListener {
        void onCancelclick();
    }

    public interface LeaveLeaderOKClickListener {
        void onOKclick(List<WorkLeaveLeader> _list);
    }
}
