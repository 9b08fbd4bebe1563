/*
 * Feeds a grid-style view with one inflated cell per CalendarItem, showing the day number and the
 * sign-in and sign-out results. The adapter keeps the caller's list by reference. refreshData
 * replaces that list's contents in place and notifies the view. getView reads the item at each
 * position to choose text colours and the today background.
 */
package com.zalvevia.kaoqin.main.view.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.view.calendar.bean.CalendarItem;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is held by reference, so refreshData clears and refills
     * that same list object.
     */
    private List<CalendarItem> calendarItems;
    private Context mContext;

    public CalendarAdapter(Context context, List<CalendarItem> _calendarItem) {
        this.mContext = context;
        this.calendarItems = _calendarItem;
    }

    /**
     * Empties the held list, copies every entry of the argument into it, then notifies observers
     * so the view redraws with the new count.
     */
    public void refreshData(List<CalendarItem> _calendarItem) {
        this.calendarItems.clear();
        this.calendarItems.addAll(_calendarItem);
        this.notifyDataSetChanged();
    }

    public List<CalendarItem> getCalendars() {
        return this.calendarItems;
    }

    @Override
    public int getCount() {
        return this.calendarItems.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        return this.calendarItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id only stays tied to one item while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String xiuxi = mContext.getResources().getString(R.string.xiuxi);
        final String xi = mContext.getResources().getString(R.string.xi);

        // A new cell is inflated on every call and convertView is ignored, so each cell starts
        // from the layout defaults.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_calendar_cell, null);
        TextView date = (TextView) view.findViewById(R.id.tv_current_day);
        TextView come_result = (TextView) view.findViewById(R.id.tv_come_result);
        TextView go_result = (TextView) view.findViewById(R.id.tv_go_result);
        CalendarItem calendarItem = calendarItems.get(position);

        if (calendarItem != null) {
            String comeresult = calendarItem.come_result;
            String goresult = calendarItem.go_result;
            // A null or empty result leaves the view at its layout default. Otherwise the sign-in
            // result is red only when it equals the xiuxi string resource, and black for any other
            // value.
            if (!TextUtils.isEmpty(comeresult)) {
                come_result.setText(comeresult);
                if (comeresult.equals(xiuxi)) {
                    come_result.setTextColor(Color.RED);
                } else {
                    come_result.setTextColor(Color.BLACK);
                }
            }
            if (!TextUtils.isEmpty(goresult)) {
                go_result.setText(goresult);
                // The sign-out result is compared against a different resource, xi, not xiuxi.
                if (goresult.equals(xi)) {
                    go_result.setTextColor(Color.RED);
                } else {
                    go_result.setTextColor(Color.BLACK);
                }
            }
            date.setText(String.valueOf(calendarItem.day));
            // Today, when it is in the current month, gets the highlight background and white
            // text. Other days of the month use the calendar_common_color state list, and days
            // from neighbouring months are gray.
            if (calendarItem.isCurrentMonth) {
                if (calendarItem.isCurrentDay) {
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_current_day_bg));
                    date.setTextColor(Color.WHITE);
                } else {
                    date.setTextColor(this.mContext.getResources().getColorStateList(R.color.calendar_common_color));
                }
            } else {
                date.setTextColor(Color.GRAY);
            }
        }
        return view;
    }
}
