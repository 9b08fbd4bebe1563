/*
 * Lets the user pick carbon-copy recipients from a list of leaders, each row showing user_name and
 * job_name with a checkbox. The adapter is its own checkbox listener. onCheckedChanged reads the
 * row position from the checkbox tag and adds or removes that leader in a map keyed by position,
 * and getView restores each checkbox from the same map. getSelectedLeader then turns the map into
 * the result list.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkLeaveLeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarbonCopierAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

    private List<WorkLeaveLeader> mLeaders;
    private Context mContext;
    /**
     * Keys are list positions and values are the WorkLeaveLeader at that position; a key being
     * present means that leader is selected.
     */
    private Map<Integer, Object> mSelectedLeaders;//选中的抄送人

    public CarbonCopierAdapter(Context _context, List<WorkLeaveLeader> _list) {
        this.mContext = _context;
        this.mLeaders = _list;
        mSelectedLeaders = new HashMap<Integer, Object>();
    }

    @Override
    public int getCount() {
        return mLeaders.size();
    }

    @Override
    public WorkLeaveLeader getItem(int position) {
        return mLeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_select_copier, viewgroup, false);
            holder = new ViewHolder();
            holder.leader_name = (TextView) view.findViewById(R.id.tv_item_select_copier_name);
            holder.leader_job = (TextView) view.findViewById(R.id.tv_item_select_copier_job);
            holder.leader_selected = (CheckBox) view.findViewById(R.id.cb_item_select_copier_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        WorkLeaveLeader leaveLeader = mLeaders.get(i);
        // The checkbox shows this row's entry in the selection map, so a recycled row's checkbox
        // does not keep the tick from its earlier position.
        if (leaveLeader != null) {
            holder.leader_name.setText(leaveLeader.user_name);
            holder.leader_job.setText(leaveLeader.job_name);
            // The tag is set first, so a check change fired during binding reads this row's
            // position.
            holder.leader_selected.setTag(i);
            // On a recycled row the old listener, which is this adapter, is still attached at this
            // point, so this call may fire onCheckedChanged. It then writes the state the map
            // already holds, which changes nothing.
            holder.leader_selected.setChecked(mSelectedLeaders.containsKey(i));
            holder.leader_selected.setOnCheckedChangeListener(this);
        }

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean _checked) {

        // The position comes from the tag set in getView. put on a key that is already present
        // just replaces the value, and remove on an absent key does nothing.
        int position = (Integer) checkBox.getTag();
        WorkLeaveLeader leaveLeader = mLeaders.get(position);
        if (_checked) {
            mSelectedLeaders.put(position,leaveLeader);
        } else {
            mSelectedLeaders.remove(position);
        }
    }

    public List<WorkLeaveLeader> getSelectedLeader(){
        // Returns null, not an empty list, when nothing is selected. Otherwise the order follows
        // HashMap iteration over the positions, which is not guaranteed to match the list order.
        List<WorkLeaveLeader> copiers = null;
        if(!mSelectedLeaders.isEmpty()){
            copiers = new ArrayList<>();
            for(Map.Entry<Integer,Object> entry : mSelectedLeaders.entrySet()){
                copiers.add((WorkLeaveLeader)entry.getValue());
            }
        }
        return copiers;
    }

    class ViewHolder{
        TextView leader_name;
        TextView leader_job;
        CheckBox leader_selected;
    }

}
