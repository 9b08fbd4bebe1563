/*
 * Lists leave types by name, one row per WorkLeaveType. The list given to the constructor is used
 * directly and never replaced. Each row inflates item_leave_type once and keeps its single
 * TextView in a ViewHolder stored as the view's tag.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkLeaveType;

import java.util.List;

public class LeaveTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<WorkLeaveType> leave_types;

    public LeaveTypeAdapter(Context _context, List<WorkLeaveType> _leave_types) {
        mContext = _context;
        leave_types = _leave_types;
    }

    @Override
    public int getCount() {
        return leave_types.size();
    }

    @Override
    public WorkLeaveType getItem(int position) {
        return leave_types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the order of the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_type, parent, false);
            holder = new ViewHolder();
            holder.mLeaveName = (TextView) convertView.findViewById(R.id.tv_item_leave_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkLeaveType work_leave_type = leave_types.get(position);
        // Null entries are skipped, leaving a recycled row with its earlier text.
        if (work_leave_type != null) {
            holder.mLeaveName.setText(work_leave_type.leave_name);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mLeaveName;
    }
}
