package com.zalvevia.kaoqin.main.view.datetime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvevia.kaoqin.main.view.datetime.wheelview.NumericWheelAdapter;
import com.zalvevia.kaoqin.main.view.datetime.wheelview.OnWheelChangedListener;
import com.zalvevia.kaoqin.main.view.datetime.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间滚轮选择器.
 * <p>
 * Drives the WheelViews of the picker layout (R.layout.datetime_picker), taken in layout order:
 * year, month, day, then hour and minute; a layout without WheelViews is taken as a container and
 * gets a row of five wheels added. The hour and minute wheels are hidden unless the picker
 * was made with hasSelectTime. Changing the year or the month updates the number of days, so
 * getTime() always gives a real date: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time wheels.
 * Set screenheight (ScreenInfo.getHeight()) before initDateTimePicker: the text size follows it.
 */
public class WheelMain {

    /**
     * Year index 0 is START_YEAR. A year outside START_YEAR..END_YEAR wraps on this cyclic wheel:
     * 1989 gives index -1, which shows 2100.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /** 屏幕高度, sets the text size of the wheels */
    public int screenheight;
    private boolean hasSelectTime;

    public WheelMain(View view) {
        this(view, false);
    }

    public WheelMain(View view, boolean hasSelectTime) {
        this.view = view;
        this.hasSelectTime = hasSelectTime;
    }

    /**
     * Parses text with the pattern, strictly (no 13th month, no 32nd day).
     */
    public static boolean isDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @param month zero-based, as Calendar.MONTH
     */
    public void initDateTimePicker(int year, int month, int day) {
        initDateTimePicker(year, month, day, 0, 0);
    }

    /**
     * @param month zero-based, as Calendar.MONTH
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        List<WheelView> wheels = new ArrayList<WheelView>();
        findWheels(view, wheels);
        // No WheelViews found means the view is a bare container. The cast then requires it to be
        // a ViewGroup.
        if (wheels.isEmpty()) {
            addWheels((ViewGroup) view, wheels);
        }
        // Wheels are taken in layout order, so the first three are always year, month and day.
        wv_year = wheels.get(0);
        wv_month = wheels.get(1);
        wv_day = wheels.get(2);

        // 年
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        // Cyclic is set before setCurrentItem so that an out-of-range index wraps instead of being
        // ignored.
        wv_year.setCyclic(true);
        wv_year.setLabel("年");
        wv_year.setCurrentItem(year - START_YEAR);

        // 月
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // month is zero-based, like the wheel index: 0 shows "01".
        wv_month.setCurrentItem(month);

        // 日
        wv_day.setCyclic(true);
        wv_day.setLabel("日");
        // The year and month must be set first, since updateDays reads them. The day adapter must
        // exist before setCurrentItem, which does nothing without an adapter. day is 1-based: day
        // 15 is index 14.
        updateDays();
        wv_day.setCurrentItem(day - 1);

        // Time wheels are set up only when at least five wheels exist. With fewer, wv_hours and
        // wv_mins stay null.
        if (wheels.size() > 4) {
            wv_hours = wheels.get(3);
            wv_mins = wheels.get(4);
            wv_hours.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
            wv_mins.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
            // 时
            wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
            wv_hours.setCyclic(true);
            wv_hours.setLabel("时");
            wv_hours.setCurrentItem(h);
            // 分
            wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            wv_mins.setCyclic(true);
            wv_mins.setLabel("分");
            wv_mins.setCurrentItem(m);
        }

        // 年、月变化时更新当月天数
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(dayUpdater);
        wv_month.addChangingListener(dayUpdater);

        // 根据屏幕高度来指定选择器字体的大小
        int textSize = (screenheight / 100) * (hasSelectTime ? 3 : 4);
        if (textSize > 0) {
            wv_year.setTextSize(textSize);
            wv_month.setTextSize(textSize);
            wv_day.setTextSize(textSize);
            if (wv_hours != null) {
                wv_hours.setTextSize(textSize);
                wv_mins.setTextSize(textSize);
            }
        }
    }

    /** 选中的日期(时间): "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time wheels */
    public String getTime() {
        // Indexes back to values: year index + START_YEAR, month and day index + 1. Indexes 34, 0,
        // 14 give "2024-01-15".
        String date = String.format(Locale.CHINA, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
        if (!hasSelectTime) {
            return date;
        }
        // Hour and minute indexes equal their values because those adapters start at 0.
        return date + String.format(Locale.CHINA, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
    }

    /**
     * Gives the day wheel as many days as the chosen month has (leap years included), moving a
     * day past the month's end to its last day.
     */
    private void updateDays() {
        int year = wv_year.getCurrentItem() + START_YEAR;
        int month = wv_month.getCurrentItem() + 1;
        int days;
        if (month == 2) {
            // Gregorian rule: 2000 is a leap year, 2100 is not.
            boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
            days = leap ? 29 : 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            days = 30;
        } else {
            days = 31;
        }
        // setAdapter keeps the old day index, so it is clamped below. Going from March 31 to
        // February 2023, index 30 becomes 27 (the 28th).
        wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
        if (wv_day.getCurrentItem() > days - 1) {
            wv_day.setCurrentItem(days - 1);
        }
    }

    /**
     * For a picker layout that is only a container: a row of five wheels (year to minute) is
     * added to it.
     */
    private static void addWheels(ViewGroup container, List<WheelView> wheels) {
        LinearLayout row = new LinearLayout(container.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weights splits the row's width by weight alone. The year gets 4 of 16
        // parts, the other wheels 3 each.
        float[] weights = {4, 3, 3, 3, 3};
        for (float weight : weights) {
            WheelView wheel = new WheelView(container.getContext());
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            wheels.add(wheel);
        }
        container.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Depth-first, children in order, so the list follows layout order.
     */
    private static void findWheels(View v, List<WheelView> wheels) {
        if (v instanceof WheelView) {
            wheels.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), wheels);
            }
        }
    }
}
