/*
 * Lets the user tick holidays from a list fetched from the server and returns the ticked ones.
 * initData reads the incoming HOLIDAY list, decides whether it means every holiday, seeds
 * selectedHolidaysMap keyed by holiday id, and sends the request. handleServerData marks rows
 * selected and binds a DateAdapter. A row click toggles the item's selected flag and the map
 * together, and onBackPressed copies the map's values into the HOLIDAY result.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleHoliday;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditAttendanceRule_Holiday extends HRBaseActivity {

    private static final int REQUEST_CODE_GET_HOLIDAY = 0;

    private ListView mListView;

    /**
     * Keyed by holiday id; this map alone decides what is returned.
     */
    private Map<Integer, AttendanceRuleHoliday> selectedHolidaysMap;
    /**
     * The incoming list, reused as the container for the returned list.
     */
    private ArrayList<AttendanceRuleHoliday> selectedHolidays;

    private DateAdapter dateAdapter;

    /**
     * True when the caller passed no list, or a single entry with the all name; every loaded
     * holiday is then marked selected.
     */
    private boolean isAllHoliday = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance_rule_date);

        initHeader("选择节假日");

        mListView = (ListView) findViewById(R.id.lv_edit_attendance_rule_date);

        initData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttendanceRuleHoliday attendanceRuleHoliday = (AttendanceRuleHoliday) parent.getItemAtPosition(position);

                // The flag drives the row's tick icon and the map drives the result, so both
                // change together.
                attendanceRuleHoliday.selected = !attendanceRuleHoliday.selected;

                if(attendanceRuleHoliday.selected)
                    selectedHolidaysMap.put(attendanceRuleHoliday.id, attendanceRuleHoliday);
                else
                    selectedHolidaysMap.remove(attendanceRuleHoliday.id);

                dateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        selectedHolidays = (ArrayList<AttendanceRuleHoliday>) getIntent().getSerializableExtra("HOLIDAY");

        // For example, a null extra gives all mode with an empty list, and a one-entry list with
        // the all name also gives all mode. In all mode the map is not seeded from the list, so
        // that placeholder entry is not returned.
        if(selectedHolidays == null || (selectedHolidays.size() == 1 && selectedHolidays.get(0).holiday_name.equals("全部"))){
            isAllHoliday = true;
            if(selectedHolidays == null){
                selectedHolidays = new ArrayList<>();
            }
        }else{
            isAllHoliday = false;
        }

        selectedHolidaysMap = new HashMap<>();

        // Only in specific mode does the map start with the caller's objects; rows are matched to
        // them by id once loaded.
        if(!isAllHoliday){
            for(AttendanceRuleHoliday attendanceRuleHoliday : selectedHolidays){
                selectedHolidaysMap.put(attendanceRuleHoliday.id, attendanceRuleHoliday);
            }
        }

        postParams(API.GET_HOLIDAY_LIST, null, REQUEST_CODE_GET_HOLIDAY, null);
    }

    @Override
    public void handleServerData(JSONObject result, String requestName, Boolean success, int responseCode) {
        if (success) {
            try {
                if (result.getString("status_code").equals("00")) {
                    switch (responseCode) {
                        case REQUEST_CODE_GET_HOLIDAY:
                            JSONArray array = result
                                    .getJSONArray("data");
                            if (array != null && array.length() != 0) {
                                List<AttendanceRuleHoliday> attendanceRuleHolidays = ParseJsonUtil.getList(array, AttendanceRuleHoliday.class);

                                if(attendanceRuleHolidays != null && attendanceRuleHolidays.size() != 0){
                                    // If the holiday list never loads, the map stays empty and
                                    // going back sets no result in the "all" case.
                                    if(isAllHoliday){
                                        for(AttendanceRuleHoliday attendanceRuleHoliday : attendanceRuleHolidays){
                                            attendanceRuleHoliday.selected = true;
                                            selectedHolidaysMap.put(attendanceRuleHoliday.id, attendanceRuleHoliday);
                                        }
                                    }else{
                                        for(AttendanceRuleHoliday attendanceRuleHoliday : attendanceRuleHolidays){
                                            if(selectedHolidaysMap.containsKey(attendanceRuleHoliday.id)){
                                                attendanceRuleHoliday.selected = true;
                                            }
                                        }
                                    }

                                    // A new adapter is bound on each successful response.
                                    dateAdapter = new DateAdapter(attendanceRuleHolidays, this);
                                    mListView.setAdapter(dateAdapter);
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            handleException(requestName);
        }
    }

    @Override
    public void onBackPressed() {
        // Until the holidays have loaded, an "all" selection has nothing in the map yet: no result
        // is set, so the caller keeps its selection.
        if (isAllHoliday && dateAdapter == null) {
            HRUtils.closeActivity(this);
            return;
        }
        // The list is refilled from the map in HashMap order; an empty map returns an empty list.
        selectedHolidays.clear();
        for(Map.Entry<Integer, AttendanceRuleHoliday> attendanceRuleHolidayEntry : selectedHolidaysMap.entrySet()){
            selectedHolidays.add(attendanceRuleHolidayEntry.getValue());
        }
        Intent intent = new Intent();
        intent.putExtra("HOLIDAY", selectedHolidays);
        setResult(RESULT_OK, intent);
        HRUtils.closeActivity(this);
    }

    /**
     * Renders each holiday name with a tick shown only when its selected flag is set; item ids are
     * positions.
     */
    private class DateAdapter extends BaseAdapter {

        private List<AttendanceRuleHoliday> attendanceRuleHolidays;
        private LayoutInflater inflater;

        public DateAdapter(List<AttendanceRuleHoliday> attendanceRuleHolidays, Context context){
            this.attendanceRuleHolidays = attendanceRuleHolidays;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return attendanceRuleHolidays.size();
        }

        @Override
        public Object getItem(int position) {
            return attendanceRuleHolidays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_edit_attendance_rule_date, parent, false);

            AttendanceRuleHoliday attendanceRuleHoliday = attendanceRuleHolidays.get(position);
            TextView textView = (TextView) view.findViewById(R.id.tv_item_edit_attendance_rule_date);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_edit_attendance_rule_date);

            if(attendanceRuleHoliday != null) {
                textView.setText(attendanceRuleHoliday.holiday_name);
                // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
                // whether ticked or not.
                if(attendanceRuleHoliday.selected)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
