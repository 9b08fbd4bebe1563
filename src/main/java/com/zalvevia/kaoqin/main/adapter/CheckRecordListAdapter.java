/*
 * Binds a list of WorkPointData check-in records into rows of item_check_record_list. It also
 * forwards taps on a row's image count to an onImageClickListener. getView caches each row's
 * TextViews in a ViewHolder kept as the row's tag, fills them from the record, and stores the row
 * position in the image-count view's tag. onClick reads that position back, looks up the record
 * and passes its id on. The list is held by reference, so refreshData swaps it and clearData
 * empties the caller's own list, each then asking the ListView to redraw.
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
import com.zalvevia.kaoqin.main.entity.WorkPointData;

import java.util.List;

public class CheckRecordListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<WorkPointData> mDatas;
    /**
     * Optional; onClick checks it for null at tap time, so it may be set after the rows are bound.
     */
    private onImageClickListener clickListener;

    public CheckRecordListAdapter(Context context, List<WorkPointData> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void refreshData(List<WorkPointData> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Clears the list object that was passed in, not a copy, so whoever supplied it sees it
        // emptied too.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(onImageClickListener _clickListener) {
        this.clickListener = _clickListener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public WorkPointData getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated row needs its views looked up; a recycled row already carries
        // its ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_check_record_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_checkrecord_name);
            holder.check_time = (TextView) convertView
                    .findViewById(R.id.tv_item_checkrecord_checktime);
            holder.check_status = (TextView) convertView
                    .findViewById(R.id.tv_item_checkrecord_status);
            holder.address = (TextView) convertView.findViewById(R.id.tv_item_checkrecord_address);
            holder.cause = (TextView) convertView.findViewById(R.id.tv_item_checkrecord_cause);
            holder.approve_time = (TextView) convertView
                    .findViewById(R.id.tv_item_checkrecord_time);
            holder.imageNum = (TextView) convertView
                    .findViewById(R.id.tv_item_checkrecord_image_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkPointData workPointData = mDatas.get(position);
        if (workPointData != null) {
            holder.name.setText(workPointData.user_name);
            holder.check_time.setText(workPointData.work_datetime);
            holder.check_status.setText(workPointData.status);
            holder.address.setText(workPointData.work_address);
            if (TextUtils.isEmpty(workPointData.memo)) {
                // Writes the placeholder back into the record itself, so the memo stays filled on
                // later binds and for anyone else holding the list.
                workPointData.memo = "无";
            }
            holder.cause.setText(workPointData.memo);
            // The approval line needs both approver and time; if either is empty the view is
            // removed from layout, otherwise approver "A" and time "T" show as "A 于T 审批".
            if (TextUtils.isEmpty(workPointData.approver)
                    || TextUtils.isEmpty(workPointData.approval_time)) {
                holder.approve_time.setVisibility(View.GONE);
            } else {
                holder.approve_time.setVisibility(View.VISIBLE);
                holder.approve_time.setText(workPointData.approver + " 于"
                        + workPointData.approval_time + " 审批");
            }
            if (workPointData.image_num == 0) {
                // INVISIBLE rather than GONE keeps the count's space, so the row layout does not
                // shift when a record has no images.
                holder.imageNum.setVisibility(View.INVISIBLE);
            } else {
                holder.imageNum.setVisibility(View.VISIBLE);
                holder.imageNum.setText(String.valueOf(workPointData.image_num));
                // The position tag is what onClick reads to find the record, so it is set again on
                // every bind of a recycled row.
                holder.imageNum.setTag(position);
                holder.imageNum.setOnClickListener(this);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView name, check_time, check_status, address, cause, approve_time;// 员工,日期,状态,地址,原因,审批

        TextView imageNum;// 图片
    }

    @Override
    public void onClick(View v) {
        // 图片按钮
        int position = (Integer) v.getTag();
        // The tag holds the list position stored in getView; the record at that position supplies
        // the id handed to the listener.
        WorkPointData workPointData = mDatas.get(position);
        if (workPointData != null) {
            int id = workPointData.id;
            if (clickListener != null) {
                clickListener.onImageClick(id);
            }
        }

    }

    public interface onImageClickListener {
        public void onImageClick(int id);
    }
}
