/*
 * Shows GatherPoint entries as rows with a labelled name and creation time, caching the two
 * TextViews in a ViewHolder kept as each row's tag. The list is held by reference: refreshData
 * swaps it, and clearData empties the caller's list in place, each then asking the ListView to
 * redraw.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.GatherPoint;

import java.util.List;

public class GatherPointAdapter extends BaseAdapter {

    private Context context;
    private List<GatherPoint> gatherPoints;

    public GatherPointAdapter(Context _context, List<GatherPoint> _gatherPoints) {
        this.context = _context;
        this.gatherPoints = _gatherPoints;
    }

    public void clearData() {
        // Acts on the list object the caller passed in, not a copy.
        gatherPoints.clear();
        notifyDataSetChanged();
    }

    public void refreshData(List<GatherPoint> _gatherPoints) {
        gatherPoints = _gatherPoints;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gatherPoints.size();
    }

    @Override
    public GatherPoint getItem(int position) {
        return gatherPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder as its tag, so the lookups run only once per
        // inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_gather_point, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_gather_point_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_gather_point_createtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GatherPoint point = gatherPoints.get(position);
        if (point != null) {
            // Fixed labels are prefixed here, e.g. point_name "X" shows as "采集名称:X".
            holder.name.setText("采集名称:" + point.point_name);
            holder.time.setText("创建时间:" + point.create_time);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name, time;
    }

}
