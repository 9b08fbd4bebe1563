/*
 * Lists approval statuses, one row per WorkApproveStatus, showing its statusName in a single
 * TextView inflated from the leave-type item layout. The list comes only from the constructor, and
 * this class has no method that changes it.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkApproveStatus;

import java.util.List;

public class ApproveStatusAdapter extends BaseAdapter {

    private List<WorkApproveStatus> mApproveStatus;
    private Context mContext;

    public ApproveStatusAdapter(Context _context, List<WorkApproveStatus> _list) {
        this.mContext = _context;
        this.mApproveStatus = _list;
    }

    @Override
    public int getCount() {
        return mApproveStatus.size();
    }

    @Override
    public WorkApproveStatus getItem(int position) {
        return mApproveStatus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // The holder is built only for a newly inflated row; a recycled row brings its holder back
        // through the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_leave_type, viewGroup, false);
            holder = new ViewHolder();
            holder.mLeaveName = (TextView) view.findViewById(R.id.tv_item_leave_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        WorkApproveStatus workApproveStatus = mApproveStatus.get(i);
        // A null entry leaves the row's earlier text in place.
        if (workApproveStatus != null) {
            holder.mLeaveName.setText(workApproveStatus.statusName);
        }

        return view;
    }

    class ViewHolder {
        TextView mLeaveName;
    }
}
