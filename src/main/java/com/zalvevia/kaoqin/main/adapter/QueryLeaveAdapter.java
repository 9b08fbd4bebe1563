/*
 * Shows the user's leave requests, one row per WorkLeave with its type, approval status, start and
 * end time, length and reason. It keeps the list given to the constructor and changes it in place.
 * refreshData replaces the contents, addData appends more and clearData empties it, and each one
 * then redraws. The status text also decides the status color.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkLeave;

import java.util.List;

public class QueryLeaveAdapter extends BaseAdapter {

    /**
     * Changed in place by refreshData, addData and clearData, so the caller's list passed to the
     * constructor changes along with it and must accept clear and addAll.
     */
    private List<WorkLeave> mLeaves;
    private Context mContext;

    public QueryLeaveAdapter(Context context, List<WorkLeave> leaves) {
        mLeaves = leaves;
        mContext = context;
    }

    public void refreshData(List<WorkLeave> leaves) {
        mLeaves.clear();
        mLeaves.addAll(leaves);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, so earlier rows and their positions stay as they were.
     */
    public void addData(List<WorkLeave> leaves) {
        mLeaves.addAll(leaves);
        notifyDataSetChanged();
    }

    public void clearData() {
        mLeaves.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLeaves.size();
    }

    @Override
    public WorkLeave getItem(int position) {
        return mLeaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_query_leave, parent, false);
            holder.tv_leave_type = (TextView) convertView.findViewById(R.id.item_query_leave_type);
            holder.tv_leave_status = (TextView) convertView.findViewById(R.id.item_query_leave_status);
            holder.tv_leave_start_date = (TextView) convertView.findViewById(R.id.item_query_leave_sd);
            holder.tv_leave_end_date = (TextView) convertView.findViewById(R.id.item_query_leave_ed);
            holder.tv_leave_day = (TextView) convertView.findViewById(R.id.item_query_leave_day);
            holder.tv_leave_reason = (TextView) convertView.findViewById(R.id.item_query_leave_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkLeave leave = mLeaves.get(position);
        if (leave != null) {
            holder.tv_leave_type.setText(leave.getLeave_name());
            holder.tv_leave_status.setText(leave.getApproval_status());
            // getApproval_status must be non-null here. Pending and in-progress share juhuangse,
            // agreed uses qianlvse, and any other status falls to huise. A color is set in every
            // branch, so a recycled row never keeps an earlier color.
            if (leave.getApproval_status().equals("待审批")
                    || leave.getApproval_status().equals("审批中"))
                holder.tv_leave_status.setTextColor(mContext
                        .getResources().getColor(R.color.juhuangse));
            else if (leave.getApproval_status().equals("同意"))
                holder.tv_leave_status.setTextColor(mContext
                        .getResources().getColor(R.color.qianlvse));
            else
                holder.tv_leave_status.setTextColor(mContext
                        .getResources().getColor(R.color.huise));
            holder.tv_leave_start_date.setText(leave.getBegin_time());
            holder.tv_leave_end_date.setText(leave.getEnd_time());
            // Converted with String.valueOf so the length shows as its number.
            holder.tv_leave_day.setText(String.valueOf(leave.getTime_length()));
            holder.tv_leave_reason.setText(leave.getCause());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_leave_type;
        TextView tv_leave_status;
        TextView tv_leave_start_date;
        TextView tv_leave_end_date;
        TextView tv_leave_day;
        TextView tv_leave_reason;
    }
}
