/*
 * Lists WorkUser entries in a centered dialog and reports the tapped one. The constructor wraps
 * the given list in a WorkUserAdapter on the ListView. onItemClick reads the tapped row's WorkUser
 * back by position and passes it to the receiver set with setWorkUserClickListener. A tap leaves
 * the dialog open, so closing it is up to the receiver or the caller.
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
import com.zalvevia.kaoqin.main.adapter.WorkUserAdapter;
import com.zalvevia.kaoqin.main.entity.WorkUser;

import java.util.List;

public class SelectWorkUserDialog extends Dialog implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private WindowManager.LayoutParams mLayoutParams;
    private ListView mListView;

    private WorkUserAdapter adapter;

    private WorkUserClickListener workUserClickListener;

    public SelectWorkUserDialog(Context context, List<WorkUser> workUsers) {
        super(context, R.style.common_dialog_style);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = this.mInflater.inflate(R.layout.dialog_select_work_user, null);
        // The ListView is looked up by the id lv_select_leave_type inside the
        // dialog_select_work_user layout.
        this.mListView = ((ListView) layout.findViewById(R.id.lv_select_leave_type));

        this.adapter = new WorkUserAdapter(context, workUsers);
        this.mListView.setAdapter(this.adapter);

        this.mListView.setOnItemClickListener(this);
        setContentView(layout);

        // Set after setContentView so the window is centered and wraps its content.
        this.mLayoutParams = getWindow().getAttributes();
        this.mLayoutParams.gravity = Gravity.CENTER;

        this.mLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(this.mLayoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListView listView = (ListView) parent;
        WorkUser workUser = (WorkUser) listView.getItemAtPosition(position);
        // Nothing happens when the row's item is null or no receiver has been set.
        if ((workUser != null) && (this.workUserClickListener != null)) {
            this.workUserClickListener.onWorkUserClick(workUser);
        }
    }

    public void setWorkUserClickListener(WorkUserClickListener _workUserClickListener) {
        this.workUserClickListener = _workUserClickListener;
    }

    public interface WorkUserClickListener {
        void onWorkUserClick(WorkUser workUser);
    }
}
