/*
 * Lists carbon-copy notices, one row per WorkCarbonCopy with its title, copy time and a read
 * label. refreshData, addData and clearData change the list given to the constructor in place and
 * then notify, so the caller's list holds what the adapter shows. Rows are inflated once and their
 * views are kept in a tagged ViewHolder.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkCarbonCopy;

import java.util.List;

public class CarbonCopyAdapter extends BaseAdapter {

    private Context mContext;
    private List<WorkCarbonCopy> carbonCopies;

    public CarbonCopyAdapter(Context _context, List<WorkCarbonCopy> _carbonCopies) {
        this.mContext = _context;
        this.carbonCopies = _carbonCopies;
    }

    /**刷新抄送数据*/
    public void refreshData(List<WorkCarbonCopy> list){
        // Clearing before adding replaces the contents while keeping the same list object.
        carbonCopies.clear();
        carbonCopies.addAll(list);
        notifyDataSetChanged();
    }
    /**上拉加载数据*/
    public void addData(List<WorkCarbonCopy> list){
        // New items go after the existing ones, so earlier rows keep their positions.
        carbonCopies.addAll(list);
        notifyDataSetChanged();
    }

    /**清除数据**/
    public void clearData(){
        carbonCopies.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carbonCopies.size();
    }

    @Override
    public WorkCarbonCopy getItem(int i) {
        return carbonCopies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids.
        return i;
    }

    @Override
    public View getView(int i, View root, ViewGroup viewgroup) {

        ViewHolder holder;
        if (root == null) {
            root = LayoutInflater.from(mContext).inflate(R.layout.item_carbon_copy, viewgroup, false);
            holder = new ViewHolder();
            holder.mCopyName = (TextView) root.findViewById(R.id.tv_item_carbon_copy);
            holder.mCopyTime = (TextView) root.findViewById(R.id.tv_item_carbon_copy_time);
            holder.mCopyRead = (TextView)root.findViewById(R.id.tv_item_carbon_copy_has_read);
            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }
        WorkCarbonCopy work_carbon_copy = carbonCopies.get(i);
        if (work_carbon_copy != null) {
            holder.mCopyName.setText(work_carbon_copy.title);
            holder.mCopyTime.setText(work_carbon_copy.create_time);
            // An is_deal of "1" gives a green 已读 label, and every other value gives a red 未读
            // label. Each branch sets both text and color, so a recycled row showing a non-null
            // item does not keep the previous item's label.
            if(work_carbon_copy.is_deal.equals("1")){
                holder.mCopyRead.setText("已读");
                holder.mCopyRead.setTextColor(Color.GREEN);
            }else{
                holder.mCopyRead.setText("未读");
                holder.mCopyRead.setTextColor(Color.RED);
            }
        }
        return root;
    }

    class ViewHolder {
        TextView mCopyName;     //标题
        TextView mCopyTime;     //抄送时间
        TextView mCopyRead;     //是否已读
    }
}
