/*
 * Lists departments for an attendance rule. Each row has a checkbox, the organ_name, and an arrow
 * that appears when the department has child departments. Editable departments get a visible
 * checkbox and the plain name; other departments hide the checkbox and add a "(已设置)" suffix in a
 * different text color. Checkbox clicks go to an OnSelectedListener together with the clicked view
 * and its new state, and the adapter itself never writes to the department items.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDepartment;

import java.util.List;

public class AttendanceRuleDepartmentAdapter extends BaseAdapter {

    private List<AttendanceRuleDepartment> ruleDepartments;

    private LayoutInflater inflater;

    public AttendanceRuleDepartmentAdapter(List<AttendanceRuleDepartment> ruleDepartments, Context context) {
        this.ruleDepartments = ruleDepartments;
        inflater = LayoutInflater.from(context);

    }

    public void refresh(List<AttendanceRuleDepartment> data) {

        // Replaces the list reference and redraws, so the old list is no longer read.
        this.ruleDepartments = data;
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    @Override
    public int getCount() {

        return ruleDepartments.size();
    }

    @Override
    public Object getItem(int position) {
        return ruleDepartments.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_edit_attendance_department, parent, false);
            holder.selected = (CheckBox) convertView.findViewById(R.id.iv_item_edit_attendance_department_selected);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_item_edit_attendance_department_arrow);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_edit_attendance_department);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttendanceRuleDepartment department = ruleDepartments.get(position);
        if (department != null) {
            if (department.editable) {
                holder.selected.setVisibility(View.VISIBLE);
                holder.name.setTextColor(Color.parseColor("#363636"));
                holder.name.setText(department.organ_name);
            } else {
                // INVISIBLE rather than GONE keeps the space the checkbox takes up in the row.
                holder.selected.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(Color.parseColor("#ADADAD"));
                holder.name.setText(department.organ_name + "(已设置)");
            }
            // The tick comes from department.selected on every bind, so a click lasts across a
            // redraw only if the listener writes the new state back into the item.
            if (department.selected) {
                holder.selected.setChecked(true);
            } else {
                holder.selected.setChecked(false);
            }
            if (department.child_num > 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.INVISIBLE);
            }
            // The position stored in the tag is the only row information the listener gets,
            // through the view it is passed.
            holder.selected.setTag(position);
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is read at click time, after the CheckBox has toggled, so it is the new
                    // state.
                    boolean isChecked = ((CheckBox) v).isChecked();
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(v, isChecked);
                    }

                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        CheckBox selected;
        ImageView arrow;
        TextView name;

    }

    /**
     * Null until setOnSelectedListener is called; until then a click only toggles the box.
     */
    private OnSelectedListener onSelectedListener;


    public interface OnSelectedListener {
        void onSelected(View view, boolean selected);
    }
}
