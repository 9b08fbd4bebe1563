/*
 * Shows the leaders a leave request can be sent to, one row per WorkLeaveLeader with that leader's
 * name and job title. Each row is built once from item_leave_leader and rebound through a
 * ViewHolder stored in the view's tag. getCount, getItem and getView read the list passed to the
 * constructor directly.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;

import java.util.List;

public class LeaveLeaderAdapter extends BaseAdapter {

    private List<WorkLeaveLeader> mLeaders;
    private Context mContext;

    public LeaveLeaderAdapter(Context _context, List<WorkLeaveLeader> leaders) {
        mContext = _context;
        mLeaders = leaders;
    }

    @Override
    public int getCount() {
        return mLeaders.size();
    }

    @Override
    public WorkLeaveLeader getItem(int position) {
        // This is a typed override, so callers get a WorkLeaveLeader without casting.
        return mLeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_leader, parent, false);
            holder = new ViewHolder();
            holder.leader_name = (TextView) convertView.findViewById(R.id.tv_item_leave_leader_name);
            holder.leader_job = (TextView) convertView.findViewById(R.id.tv_item_leave_leader_job);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkLeaveLeader leaveLeader = mLeaders.get(position);
        // A null entry is skipped, which leaves a recycled row showing whatever it was last bound
        // to.
        if (leaveLeader != null) {
            holder.leader_name.setText(leaveLeader.user_name);
            holder.leader_job.setText(leaveLeader.job_name);
        }
        return convertView;
    }

    class ViewHolder {
        TextView leader_name;
        TextView leader_job;
        CheckBox leader_selected;
    }
}
