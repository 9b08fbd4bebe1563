/*
 * Feeds a list of leave approval requests, one row per WorkApprove with its leave type, applicant,
 * reason, length, start and end times, creation time and status. Rows that are already decided
 * show the result and opinion. Undecided rows show an underlined go-approve link, and its click is
 * handed to an OnGoApproveClickListener that the screen registers. refreshData, addData and
 * clearData edit the list received in the constructor and then notify the list view to redraw.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkApprove;

import java.util.List;

public class ApproveAdapter extends BaseAdapter {

    private List<WorkApprove> mApproves;
    private Context mContext;

    public ApproveAdapter(Context context, List<WorkApprove> list) {
        mApproves = list;
        mContext = context;
    }

    /**刷新审批数据*/
    public void refreshData(List<WorkApprove> list){
        // Clearing then adding keeps the same list object, so the caller that passed it to the
        // constructor sees the new contents too.
        mApproves.clear();
        mApproves.addAll(list);
        notifyDataSetChanged();
    }
    /**上拉加载数据*/
    public void addData(List<WorkApprove> list){
        // Appends after the rows already present for the next page, so existing rows keep their
        // positions.
        mApproves.addAll(list);
        notifyDataSetChanged();
    }

    /**清除数据**/
    public void clearData(){
        mApproves.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mApproves.size();
    }

    @Override
    public WorkApprove getItem(int position) {
        return mApproves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids follow positions and change when the list is
        // refreshed.
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Lookups run only when a new row is inflated; recycled rows reuse the views stored in
            // the holder tag.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_approve, parent, false);
            holder.tv_workapprove_levaename = (TextView) convertView.findViewById(R.id.item_work_approve_leave_name);
            holder.tv_workapprove_username = (TextView) convertView.findViewById(R.id.item_work_approve_user_name);
            holder.tv_workapprove_leave_reason = (TextView) convertView.findViewById(R.id.item_work_approve_leave_reason);
            holder.tv_workapprove_time_length = (TextView) convertView.findViewById(R.id.item_work_approve_leave_time_length);
            holder.tv_workapprove_begin_time = (TextView) convertView.findViewById(R.id.item_work_approve_leave_begin_time);
            holder.tv_workapprove_end_time = (TextView) convertView.findViewById(R.id.item_work_approve_end_time);
            holder.tv_workapprove_createtime = (TextView) convertView.findViewById(R.id.item_work_approve_create_time);
            holder.tv_workapprove_approval_status = (TextView) convertView.findViewById(R.id.item_work_approve_approval_status);
            holder.tv_workapprove_approval_goapprove = (TextView) convertView.findViewById(R.id.item_work_approve_goapproval);
            holder.ll_workapprove_approval_mylayout = (LinearLayout) convertView.findViewById(R.id.item_work_approve_mylayout);
            holder.tv_workapprove_approval_myidea = (TextView) convertView.findViewById(R.id.item_work_approve_myidea);
            holder.tv_workapprove_approval_myresult = (TextView) convertView.findViewById(R.id.item_work_approve_myresult);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkApprove approve = mApproves.get(position);
        if (approve != null) {
            holder.tv_workapprove_levaename.setText(approve.leave_name);
            holder.tv_workapprove_username.setText(approve.user_name);
            holder.tv_workapprove_leave_reason.setText(approve.cause);
            holder.tv_workapprove_time_length.setText(approve.time_length);
            holder.tv_workapprove_begin_time.setText(approve.begin_time);
            holder.tv_workapprove_end_time.setText(approve.end_time);
            holder.tv_workapprove_createtime.setText(approve.create_time);
            holder.tv_workapprove_approval_status.setText(approve.approval_status);

            // A non-null approval_result marks the request as already handled. Both branches set
            // the visibility of the link and of the result layout, so a recycled row showing a
            // non-null item does not keep the state of the item it showed before.
            if(approve.approval_result != null){
                holder.tv_workapprove_approval_goapprove.setVisibility(View.GONE);
                holder.ll_workapprove_approval_mylayout.setVisibility(View.VISIBLE);
                holder.tv_workapprove_approval_myresult.setText(approve.approval_result);
                // A missing opinion is replaced by an empty string, and that string is written
                // back into the item itself, so later binds see "" too.
                if(approve.approval_idea == null){
                    approve.approval_idea = "";
                }
                holder.tv_workapprove_approval_myidea.setText(approve.approval_idea);


            }else{
                holder.tv_workapprove_approval_goapprove.setVisibility(View.VISIBLE);
                holder.tv_workapprove_approval_goapprove.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );// 设置文本字体下划线
                holder.ll_workapprove_approval_mylayout.setVisibility(View.GONE);
                // A new listener is attached on every bind and replaces the one from the row's
                // earlier position. It calls mApproves.get(position) at click time, so it reports
                // whatever item occupies that index then. With no listener registered, the click
                // does nothing.
                holder.tv_workapprove_approval_goapprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(goApproveClickListener != null){
                            goApproveClickListener.goApprove(mApproves.get(position));
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder{
        TextView tv_workapprove_levaename;
        TextView tv_workapprove_username;
        TextView tv_workapprove_leave_reason;
        TextView tv_workapprove_time_length;
        TextView tv_workapprove_begin_time;
        TextView tv_workapprove_end_time;
        TextView tv_workapprove_createtime;
        TextView tv_workapprove_approval_status;
        TextView tv_workapprove_approval_goapprove;
        LinearLayout ll_workapprove_approval_mylayout;
        TextView tv_workapprove_approval_myidea;
        TextView tv_workapprove_approval_myresult;
    }

    /**
     * Null until setOnGoApproveClickListener is called; clicks on the link are ignored while it is
     * null.
     */
    private OnGoApproveClickListener goApproveClickListener;
    //去审批的点击事件
    public void setOnGoApproveClickListener(OnGoApproveClickListener _goApproveClickListener){
        this.goApproveClickListener = _goApproveClickListener;
    }

    /**
     * Callback for the go-approve link, given the WorkApprove of the clicked row.
     */
    public interface OnGoApproveClickListener{
        public void goApprove(WorkApprove approve);
    }
}
