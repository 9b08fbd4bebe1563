/*
 * Lists the approvers of one leave request, one row per WorkApprove, each showing the leader's
 * name, the approval state and the leader's comment under fixed labels. Rows are inflated once and
 * rebound through a ViewHolder kept in the view's tag. The list given to the constructor is used
 * as it is, and no method replaces it.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkApprove;

import java.util.List;

public class LeaveApproveDetailAdapter extends BaseAdapter {

    private List<WorkApprove> mWorkApproves;
    private Context mContext;

    public LeaveApproveDetailAdapter(Context _context, List<WorkApprove> workApproves) {
        mContext = _context;
        mWorkApproves = workApproves;
    }

    @Override
    public int getCount() {
        return mWorkApproves.size();
    }

    @Override
    public WorkApprove getItem(int position) {
        return mWorkApproves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_approve_detail, parent, false);
            holder = new ViewHolder();
            holder.approval_name = (TextView) convertView.findViewById(R.id.tv_item_leave_approve_detail_name);
            holder.approval_result = (TextView) convertView.findViewById(R.id.tv_item_leave_approve_detail_result);
            holder.approval_idea = (TextView) convertView.findViewById(R.id.tv_item_leave_approve_detail_idea);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkApprove workApprove = mWorkApproves.get(position);
        if (workApprove != null) {
            // approval_name is appended as it is, so a null name shows as the text "null".
            holder.approval_name.setText("审批领导：" + workApprove.approval_name);
            // TextUtils.isEmpty treats null and "" alike, so an approver with no result yet shows
            // the pending label 待审批.
            if (TextUtils.isEmpty(workApprove.approval_result)) {
                holder.approval_result.setText("审批状态：待审批");
            } else {
                holder.approval_result.setText("审批状态：" + workApprove.approval_result);
            }
            // A missing comment shows 无 ("none") rather than an empty label.
            if (TextUtils.isEmpty(workApprove.approval_idea)) {
                holder.approval_idea.setText("审批意见：无");
            } else {
                holder.approval_idea.setText("审批意见：" + workApprove.approval_idea);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView approval_name;
        TextView approval_result;
        TextView approval_idea;
    }
}
