/*
 * Shows device-bound contacts as rows with name, mobile and an unbind button, using SectionIndexer
 * to draw a letter header above the first row of each group. Rows are expected to be sorted so
 * that contacts sharing a first sortLetters character sit together. getView compares each row's
 * position with the first position of its section to decide whether the header shows. Taps on
 * unbind send the contact's user_id to an OnUnbindClickListener.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkContacts;

import java.util.List;
import java.util.Locale;

public class DeviceUsersAdapter extends BaseAdapter implements SectionIndexer {

    private List<WorkContacts> list = null;
    private Context mContext;
    private OnUnbindClickListener onUnbindClickListener;

    public DeviceUsersAdapter(Context _context, List<WorkContacts> _list) {
        mContext = _context;
        list = _list;
    }

    /**
     * Replaces the held list with the given one and redraws; the reference is kept, not copied.
     */
    public void updateListView(List<WorkContacts> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnUnbindClickListener(OnUnbindClickListener onUnbindClickListener) {
        this.onUnbindClickListener = onUnbindClickListener;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final WorkContacts contact = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_account_unbind, parent, false);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_account_unbind_catalog);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_account_unbind_name);
            viewHolder.tvMobile = (TextView) view.findViewById(R.id.tv_account_unbind_mobile);
            viewHolder.btnUnbind = (Button) view.findViewById(R.id.btn_account_unbind);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The section is the char code of the first character of sortLetters, so every contact
        // needs a non-null, non-empty sortLetters.
        int section = getSectionForPosition(position);

        // Example: contacts at positions 3 and 4 both start with "B"; getPositionForSection
        // returns 3 for that section, so row 3 shows the "B" header and row 4 hides it.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(contact.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvUserName.setText(contact.user_name);

        viewHolder.tvMobile.setText(contact.mobile);

        // A new listener is set on each bind so a recycled button captures this row's contact
        // rather than the one it last showed.
        viewHolder.btnUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUnbindClickListener != null) {
                    onUnbindClickListener.onUnbindClick(contact.user_id);
                }
            }
        });
        return view;
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView tvUserName;
        TextView tvMobile;
        Button btnUnbind;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as its char code, without changing its case.
        return list.get(position).sortLetters.charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan from the top, uppercasing each first character before comparing; returns -1
        // when nothing matches, which equals no valid position, so no header shows.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section label objects are supplied; getView relies only on the two position lookups.
        return null;
    }

    public interface OnUnbindClickListener {
        void onUnbindClick(int userId);
    }

}
