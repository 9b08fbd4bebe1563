/*
 * Binds contacts to rows and implements SectionIndexer, using the character code of each contact's
 * first sortLetters character as its section number. getView asks for a row's section and then
 * finds that section's first row; only that row shows the letter header, so with a sorted list
 * each letter appears once. updateListView swaps in another list, such as a filtered one, and
 * redraws.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkContacts;

import java.util.List;
import java.util.Locale;

/**
 * 通讯录Adapter: name and mobile of each contact, grouped by the first letter of sortLetters with
 * the letter shown as a header on the first row of each group. The list must already be sorted
 * (PinyinComparator) and every sortLetters set.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    private List<WorkContacts> list = null;
    private Context mContext;

    public ContactsAdapter(Context _context, List<WorkContacts> _list) {
        mContext = _context;
        list = _list;
    }

    /**
     * 列表数据变化时(过滤)刷新ListView
     */
    public void updateListView(List<WorkContacts> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final WorkContacts contact = list.get(position);
        // Rows are inflated once and reused, with their views cached in a ViewHolder tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_contacts_catalog);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_contacts_name);
            viewHolder.tvMobile = (TextView) view.findViewById(R.id.tv_contacts_mobile);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 该分组第一行显示字母标题
        int section = getSectionForPosition(position);
        // For rows sorted A, A, B, rows 0 and 2 start their groups and show "A" and "B", while row
        // 1 hides the header. getPositionForSection scans from the top for every row drawn, so the
        // cost grows with the list's length.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(contact.sortLetters);
        } else {
            // Needed because a reused row may have shown a header when it started a group.
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvUserName.setText(contact.user_name);
        viewHolder.tvMobile.setText(contact.mobile);
        return view;
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView tvUserName;
        TextView tvMobile;
    }

    /**
     * 分组: the char code of the first sort letter
     */
    @Override
    public int getSectionForPosition(int position) {
        // The raw character, not upper-cased: a sortLetters starting with "A" gives 65.
        return list.get(position).sortLetters.charAt(0);
    }

    /**
     * 第一个首字母为section的位置, -1 when no contact has that letter
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first match, which is the group's start only when the list
        // is sorted.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Reached when no row's upper-cased first letter equals section.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section array is provided; only the two position mappings are.
        return null;
    }
}
