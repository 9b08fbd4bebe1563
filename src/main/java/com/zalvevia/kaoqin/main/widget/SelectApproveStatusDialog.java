/*
 * Lists WorkApproveStatus entries in a centered dialog and reports the one tapped. The constructor
 * wraps the given list in an ApproveStatusAdapter and attaches it to the ListView. onItemClick
 * reads the tapped row back from the ListView by position and passes it to the receiver set with
 * setApproveStatusClickListener. A tap does not dismiss the dialog, so the receiver decides when
 * it closes.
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
import com.zalvevia.kaoqin.main.adapter.ApproveStatusAdapter;
import com.zalvevia.kaoqin.main.entity.WorkApproveStatus;

import java.util.List;

public class SelectApproveStatusDialog extends Dialog implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private ListView mListView;
    private ApproveStatusClickListener approveStatusClickListener;

    private ApproveStatusAdapter adapter;

    public SelectApproveStatusDialog(Context context, List<WorkApproveStatus> approveStatus) {
        super(context, R.style.common_dialog_style);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_select_approve_status, null);
        this.mListView = (ListView) layout.findViewById(R.id.dialog_select_approve_status_lv_approve_status);

        this.adapter = new ApproveStatusAdapter(context, approveStatus);
        this.mListView.setAdapter(this.adapter);

        this.mListView.setOnItemClickListener(this);
        setContentView(layout);

        // Window attributes are set after setContentView so the dialog is centered and sized to
        // its content.
        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;

        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // parent is the ListView this dialog registered on, and getItemAtPosition returns the
        // adapter's item for that row.
        ListView listView = (ListView) parent;
        WorkApproveStatus approveStatus = (WorkApproveStatus) listView.getItemAtPosition(position);
        // A null item or a missing receiver turns the tap into a no-op.
        if ((approveStatus != null) && (this.approveStatusClickListener != null)) {
            this.approveStatusClickListener.onApproveStatusClick(approveStatus);
        }
    }

    public void setApproveStatusClickListener(ApproveStatusClickListener _approveStatusClickListener) {
        this.approveStatusClickListener = _approveStatusClickListener;
    }

    public interface ApproveStatusClickListener {
        void onApproveStatusClick(WorkApproveStatus approveStatus);
    }
}
