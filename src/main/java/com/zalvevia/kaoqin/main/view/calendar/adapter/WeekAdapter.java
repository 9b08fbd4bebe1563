/*
 * Serves a fixed list of seven one-character weekday labels as centred black TextViews. Each view
 * is built in code on first use, then relabelled when the grid hands it back for reuse.
 */
package com.zalvevia.kaoqin.main.view.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 日历的星期标题, Sunday first like the calendar grid (Calendar.DAY_OF_WEEK 1 = Sunday).
 */
public class WeekAdapter extends BaseAdapter {
    /**
     * Index 0 is Sunday, so position p matches Calendar.DAY_OF_WEEK p+1.
     */
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private Context mContext;

    public WeekAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return WEEKS.length;
    }

    @Override
    public String getItem(int position) {
        // Only positions 0 to 6 exist; any other index throws ArrayIndexOutOfBoundsException.
        return WEEKS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its styling, so only the text is set again below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.BLACK);
            // 6dp above and below the label; at density 3 that is 18px.
            int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
        }
        textView.setText(WEEKS[position]);
        return textView;
    }
}
