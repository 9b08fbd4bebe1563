/*
 * Supplies rows for a list of contacts. Each WorkContacts item becomes a row showing its user_name
 * and mobile. getView inflates a row once, keeps its two TextViews in a ViewHolder stored as the
 * row's tag, and rebinds that holder when the list recycles the row. refresh swaps the list that
 * getCount, getItem and getView read.
 */
package com.zalvevia.kaoqin.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.entity.WorkContacts;

import java.util.List;

public class AddedContactsAdapter extends BaseAdapter{


    private List<WorkContacts> contactsList;
    private LayoutInflater inflater;

    public AddedContactsAdapter(Context context, List<WorkContacts> workContactses){

        this.contactsList = workContactses;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Only the list reference changes here; getCount and getView read the new list the next time
     * the list view asks for rows.
     */
    public void refresh(List<WorkContacts> data){
        this.contactsList = data;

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

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_added_contacts, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_added_contact_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_added_contact_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips binding, so the row keeps the text it last showed.
        WorkContacts workContacts = contactsList.get(position);
        if (workContacts != null) {
            holder.name.setText(workContacts.user_name);
            holder.phone.setText(workContacts.mobile);
        }
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView phone;
    }
}
