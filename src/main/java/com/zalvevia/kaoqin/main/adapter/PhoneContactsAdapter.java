/*
 * Lists phone contacts to be added, each row with a name, one or two numbers, and either an add
 * button or an added label. The adapter itself is the click listener for every add button. It tags
 * each button with its row position and forwards the click to the registered OnAddClickListener.
 * It also implements SectionIndexer over each contact's sortLetters, so a letter index can jump to
 * the first contact under that letter. refresh swaps in the whole list and redraws.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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

/**
 * 手机通讯录Adapter<br/>
 */
public class PhoneContactsAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {

    private List<WorkContacts> contactsList;
    private LayoutInflater inflater;
    private OnAddClickListener addClickListener;

    public void setOnAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public PhoneContactsAdapter(Context context, List<WorkContacts> contactsList) {
        this.contactsList = contactsList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 刷新数据重新绘制
     */
    public void refresh(List<WorkContacts> contactsList) {
        this.contactsList = contactsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_contacts_phone, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            viewHolder.phone1 = (TextView) convertView.findViewById(R.id.tv_contact_phone1);
            viewHolder.phone2 = (TextView) convertView.findViewById(R.id.tv_contact_phone2);
            viewHolder.add = (Button) convertView.findViewById(R.id.btn_contact_name_add);
            viewHolder.added = (TextView) convertView.findViewById(R.id.tv_contact_added);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WorkContacts contacts = contactsList.get(position);
        if (contacts != null) {
            viewHolder.name.setText(contacts.user_name);
            // addIndex says which number is already added: 1 strikes through the first phone and 2
            // the second. The strike-through is cleared otherwise because the Paint belongs to the
            // recycled view.
            if (contacts.addIndex == 1) {
                // setFlags replaces the whole flag set, so anti-aliasing is set again alongside
                // the strike-through.
                viewHolder.phone1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                viewHolder.phone1.getPaint().setFlags(viewHolder.phone1.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            viewHolder.phone1.setText(contacts.mobile);
            // TextUtils.isEmpty is true for both null and "", so a contact with no second number
            // hides that line, and its strike-through is left untouched.
            if (TextUtils.isEmpty(contacts.mobile2)) {
                viewHolder.phone2.setVisibility(View.GONE);
            } else {
                viewHolder.phone2.setVisibility(View.VISIBLE);
                if (contacts.addIndex == 2) {
                    viewHolder.phone2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    viewHolder.phone2.getPaint().setFlags(viewHolder.phone2.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                viewHolder.phone2.setText(contacts.mobile2);
            }
            // An added contact's button is hidden with INVISIBLE, not GONE, so it keeps its space
            // and the row's layout stays the same either way.
            if (contacts.isAdded) {
                viewHolder.add.setVisibility(View.INVISIBLE);
                viewHolder.added.setVisibility(View.VISIBLE);
            } else {
                viewHolder.added.setVisibility(View.INVISIBLE);
                viewHolder.add.setVisibility(View.VISIBLE);
                // The position in the tag lets the OnAddClickListener find which contact was
                // tapped by reading the clicked view's tag.
                viewHolder.add.setTag(position);
                viewHolder.add.setOnClickListener(this);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // When no listener has been set, the click is dropped.
        if (addClickListener != null) {
            addClickListener.addClick(v);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, e.g. "B…" gives 66. sortLetters
        // must be non-empty.
        return contactsList.get(position).sortLetters.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan compares each contact's first sort letter, upper-cased with Locale.CHINA,
        // to the section code, and the first match wins. For example, section 77 ('M') returns the
        // first contact whose sortLetters starts with m or M. Returns -1 when no contact matches,
        // including on an empty list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contactsList.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;

    }

    class ViewHolder {
        TextView name;
        Button add;
        TextView added;
        TextView phone1;
        TextView phone2;
    }

    /**
     * Implemented by the hosting screen to handle an add tap. The view passed in is the Button
     * whose tag holds the row position.
     */
    public interface OnAddClickListener {
        void addClick(View view);
    }
}
