/*
 * Shows a list of WorkApprove records in a centred dialog with a close button. The constructor
 * inflates the layout, binds the given list to the ListView through LeaveApproveDetailAdapter and
 * sizes the window to its content. The list goes to the adapter as it is passed in, so the rows
 * reflect whatever the caller supplies. The close button only dismisses, and since the dialog
 * stays cancelable a back press also closes it.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.adapter.LeaveApproveDetailAdapter;
import com.zalvevia.kaoqin.main.entity.WorkApprove;

import java.util.List;

public class LeaveApproveDetailDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private ListView mListView;
    private LeaveApproveDetailAdapter adapter;

    public LeaveApproveDetailDialog(Context context, List<WorkApprove> approves) {
        super(context, R.style.common_dialog_style);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.dialog_leave_approve_detail, null);

        mListView = (ListView) layout.findViewById(R.id.lv_leave_approve_detail);
        layout.findViewById(R.id.bt_leave_approve_detail_close).setOnClickListener(this);

        // An empty list yields a dialog with no rows, only the close button.
        adapter = new LeaveApproveDetailAdapter(context, approves);
        mListView.setAdapter(adapter);

        setContentView(layout);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_leave_approve_detail_close:
                dismiss();
                break;
        }
    }
}
