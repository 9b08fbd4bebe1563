/*
 * Shows each WorkUser's user_name as one text row. The adapter reads the caller's list directly,
 * so changes to that list need notifyDataSetChanged to be shown. Row views are inflated once and
 * reused through a ViewHolder stored as the view's tag.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkUser;

import java.util.List;

/**
 * 人员选择列表: one row per user, showing user_name.
 */
public class WorkUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<WorkUser> workUsers;

    /**
     * The list is held by reference; the caller owns it.
     */
    public WorkUserAdapter(Context _context, List<WorkUser> _workUsers) {
        mContext = _context;
        workUsers = _workUsers;
    }

    @Override
    public int getCount() {
        return workUsers.size();
    }

    @Override
    public WorkUser getItem(int position) {
        // Returns WorkUser rather than Object, so callers need no cast.
        return workUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_user, parent, false);
            holder = new ViewHolder();
            holder.mUserName = (TextView) convertView.findViewById(R.id.tv_item_work_user);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkUser workUser = workUsers.get(position);
        // A null entry is not bound, so its row shows whatever the reused view last held, or the
        // layout's default text.
        if (workUser != null) {
            holder.mUserName.setText(workUser.user_name);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mUserName;
    }
}
