/*
 * Shows reimbursement records in a list view, one row per record with user name, amount, approval
 * status, title and cost date. Rows are recycled through a ViewHolder kept in each row's tag.
 * refreshData and clearData change the backing list and tell the view to redraw.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.Reimbursement;

import java.util.List;

public class ReimbursementAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so clearData empties the very list the caller passed in, and
     * getCount and getView always read whatever list is current.
     */
    private List<Reimbursement> mReimbursements;

    public ReimbursementAdapter(Context context,List<Reimbursement> reimbursements) {
        mContext = context;
        mReimbursements = reimbursements;
    }

    /**
     * Replaces the list reference rather than copying entries; a later clearData empties this new
     * list.
     */
    public void refreshData(List<Reimbursement> reimbursements) {
        this.mReimbursements = reimbursements;
        notifyDataSetChanged();
    }

    public void clearData() {
        mReimbursements.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReimbursements.size();
    }

    @Override
    public Reimbursement getItem(int position) {
        return mReimbursements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable once refreshData reorders or replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the five findViewById lookups happen only for a new row; a recycled row
        // gets its holder back from the tag set below.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reimbursement_list, parent, false);
            holder = new ViewHolder();
            holder.username = (TextView) convertView.findViewById(R.id.tv_reimbursement_username);
            holder.money = (TextView) convertView.findViewById(R.id.tv_reimbursement_money);
            holder.status = (TextView) convertView.findViewById(R.id.tv_reimbursement_status);
            holder.content = (TextView) convertView.findViewById(R.id.tv_reimbursement_content);
            holder.date = (TextView) convertView.findViewById(R.id.tv_reimbursement_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置数据
        Reimbursement reimbursement = mReimbursements.get(position);
        if(reimbursement != null) {
            holder.username.setText(reimbursement.user_name);
            // The amount is appended to the ￥ sign, so a money value of 120 shows as "￥120".
            holder.money.setText("￥"+reimbursement.money);
            holder.status.setText(reimbursement.approval_status);
            holder.content.setText(reimbursement.title);
            holder.date.setText(reimbursement.cost_datetime);
        }
        return convertView;
    }

    class ViewHolder {
        TextView username;
        TextView money;
        TextView status;
        TextView content;
        TextView date;
    }
}
