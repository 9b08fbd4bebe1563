/*
 * Lists WorkLeaveType entries in a centered dialog and reports the tapped one. The constructor
 * wraps the given list in a LeaveTypeAdapter bound to the ListView. onItemClick fetches the tapped
 * row's object from the ListView and passes it to the receiver set with setLeaveTypeClickListener.
 * Tapping does not dismiss the dialog, so the receiver decides whether to close it.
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
import com.zalvevia.kaoqin.main.adapter.LeaveTypeAdapter;
import com.zalvevia.kaoqin.main.entity.WorkLeaveType;

import java.util.List;

public class SelectLeaveTypeDialog extends Dialog implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private ListView mListView;

    private LeaveTypeAdapter adapter;

    private LeaveTypeClickListener leaveTypeClickListener;

    public SelectLeaveTypeDialog(Context context, List<WorkLeaveType> leave_types) {
        super(context, R.style.common_dialog_style);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_select_leave_type, null);
        this.mListView = ((ListView) layout.findViewById(R.id.lv_select_leave_type));

        this.adapter = new LeaveTypeAdapter(context, leave_types);
        this.mListView.setAdapter(this.adapter);

        this.mListView.setOnItemClickListener(this);
        setContentView(layout);

        // Set after setContentView so the dialog is centered and sized to its content.
        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;

        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // parent is the ListView registered in the constructor; getItemAtPosition yields the
        // adapter's item for that position.
        ListView listView = (ListView) parent;
        WorkLeaveType leave_type = (WorkLeaveType) listView.getItemAtPosition(position);
        // A null item or an unset receiver makes the tap do nothing.
        if ((leave_type != null) && (this.leaveTypeClickListener != null)) {
            this.leaveTypeClickListener.onLeaveTypeClick(leave_type);
        }
    }

    public void setLeaveTypeClickListener(LeaveTypeClickListener _leaveTypeClickListener) {
        this.leaveTypeClickListener = _leaveTypeClickListener;
    }

    public interface LeaveTypeClickListener {
        void onLeaveTypeClick(WorkLeaveType leaveType);
    }
}
