/*
 * Lists WorkGroups as editable rows, each with an EditText holding the group name and a delete
 * button. Edits and deletes are reported by row position to two optional listeners. getView builds
 * a new row on every call and wires fresh listeners bound to that position. The adapter keeps no
 * typed text itself, and each bind refills the field from organ_name, so the OnEditListener has to
 * store changes for them to survive a redraw.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkGroups;

import java.util.List;

public class EditGroupAdapter extends BaseAdapter {

    private List<WorkGroups> groupItems;
    private LayoutInflater inflater;
    private OnDeleteClickListener onDeleteClickListener;
    private OnEditListener onEditListener;

    public EditGroupAdapter(Context context, List<WorkGroups> groupItems) {
        this.groupItems = groupItems;
        inflater = LayoutInflater.from(context);
    }

    public void refresh(List<WorkGroups> groupItems) {
        this.groupItems = groupItems;
        notifyDataSetChanged();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    @Override
    public int getCount() {
        return groupItems.size();
    }

    @Override
    public Object getItem(int position) {
        return groupItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each row is new and carries only the one TextWatcher added
        // below; reusing rows would stack a watcher per bind.
        View view = inflater.inflate(R.layout.item_edit_group, parent, false);
        Button delete = (Button) view.findViewById(R.id.btn_edit_group_delete);
        EditText groupName = (EditText) view.findViewById(R.id.tv_edit_group_count);
        WorkGroups group = groupItems.get(position);
        if (group != null) {
            delete.setTag(position);// 设置tag标志
            // The click reports the captured position, not the tag set just above.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClickListener != null) {
                        onDeleteClickListener.onDeleteClick(position);
                    }
                }
            });
            // A null or empty name becomes an empty string before it reaches the EditText.
            if (TextUtils.isEmpty(group.organ_name)) {
                groupName.setText("");
            } else {
                groupName.setText(group.organ_name);
            }
            // Added after setText, so filling in the stored name does not fire onEdit; only later
            // changes to the text reach the listener.
            groupName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (onEditListener != null) {
                        // Sends the whole current text on every change, e.g. typing "A" then "B"
                        // reports "A" and then "AB".
                        onEditListener.onEdit(position, s);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return view;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public interface OnEditListener {
        void onEdit(int position, CharSequence s);
    }
}
