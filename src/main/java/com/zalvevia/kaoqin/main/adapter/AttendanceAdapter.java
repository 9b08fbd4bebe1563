/*
 * Shows a list of reimbursement records, one row per Reimbursement with the applicant name,
 * amount, approval status, title and cost date. Rows are inflated once and their TextViews are
 * kept in a ViewHolder tag for reuse. refreshData swaps in a new list and clearData empties
 * whichever list is current; each then sends a redraw notification.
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

public class AttendanceAdapter extends BaseAdapter {

    private Context mContext;
    private List<Reimbursement> mReimbursements;

    public AttendanceAdapter(Context mContext, List<Reimbursement> reimbursements) {
        this.mContext = mContext;
        this.mReimbursements = reimbursements;
    }

    public void refreshData(List<Reimbursement> list){
        // The reference is replaced, not copied, so a later clearData empties the list passed
        // here.
        this.mReimbursements = list;
        notifyDataSetChanged();
    }

    public void clearData(){
        // Clears the caller's list object itself, since the adapter keeps no copy.
        mReimbursements.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReimbursements.size();
    }

    @Override
    public Reimbursement getItem(int i) {
        return mReimbursements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reimbursement_list, viewGroup, false);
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
        Reimbursement reimbursement = mReimbursements.get(i);
        // A null record is skipped and the row keeps its previous contents.
        if(reimbursement != null){
            holder.username.setText(reimbursement.user_name);
            // The amount is shown as ￥ followed by the string form of money, so a value of 35
            // becomes "￥35".
            holder.money.setText("￥"+reimbursement.money);
            holder.status.setText(reimbursement.approval_status);
            holder.content.setText(reimbursement.title);
            holder.date.setText(reimbursement.cost_datetime);
        }

        return convertView;
    }

    class ViewHolder{
        TextView username;
        TextView money;
        TextView status;
        TextView content;
        TextView date;
    }

}
