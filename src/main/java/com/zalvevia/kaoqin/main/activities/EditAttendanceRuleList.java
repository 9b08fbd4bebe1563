/*
 * Lists attendance rules and opens the screen that edits or creates one. onCreate fetches the list
 * from API.GET_ATTENDANCE_RULE_LIST, and handleServerData turns the JSON "data" array into
 * AttendanceRule objects for RuleListAdapter. Tapping a row opens EditAttendanceRule in edit mode
 * with the rule id, and the right header button opens it in add mode; both are started for a
 * result under REQUEST_CODE_REFRESH. When that screen returns RESULT_OK with a true "REFRESH"
 * extra, onActivityResult repeats the fetch, and the existing adapter is refreshed rather than
 * replaced.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更改考勤规则列表
 */
public class EditAttendanceRuleList extends HRBaseActivity {
    /**
     * Request code of the network call, matched in handleServerData; it is separate from the
     * activity result code below.
     */
    private static final int REQUEST_CODE_RULE_LIST = 0;
    /**
     * Activity request code shared by the edit and add screens, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_REFRESH = 1000;
    private ListView mRulesListView;
    /**
     * Created on the first successful list reply and reused by later ones.
     */
    private RuleListAdapter ruleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance_rule_list);
        mRulesListView = (ListView) findViewById(R.id.lv_edit_attendance_rule_list);
        mRulesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's current list, so it matches the row that was
                // tapped.
                AttendanceRule attendanceRule = (AttendanceRule) parent.getItemAtPosition(position);
                if (attendanceRule != null) {
                    Intent intent = new Intent(EditAttendanceRuleList.this, EditAttendanceRule.class);
                    intent.putExtra("TITLE", "编辑考勤");
                    intent.putExtra("ID", attendanceRule.id);
                    // Edit mode needs the rule id; the add branch below sends no ID extra.
                    intent.putExtra("TYPE", EditAttendanceRule.RULE_TYPE_EDIT);
                    startActivityForResult(intent, REQUEST_CODE_REFRESH);
                }
            }
        });
        findViewById(R.id.header_btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditAttendanceRuleList.this, EditAttendanceRule.class);
                intent.putExtra("TITLE", "新建考勤");
                intent.putExtra("TYPE", EditAttendanceRule.RULE_TYPE_ADD);
                startActivityForResult(intent, REQUEST_CODE_REFRESH);
            }
        });
        findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Initial load; the same request is repeated after an edit or add that asks for a refresh.
        postParams(API.GET_ATTENDANCE_RULE_LIST, null, REQUEST_CODE_RULE_LIST, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled return, a return without data, or one whose REFRESH extra is not true leaves
        // the list as it is.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case REQUEST_CODE_REFRESH:
                boolean refresh = data.getBooleanExtra("REFRESH", false);
                if (refresh) {
                    postParams(API.GET_ATTENDANCE_RULE_LIST, null, REQUEST_CODE_RULE_LIST, null);
                }
                break;
            }
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            try {
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (requestCode) {
                    case REQUEST_CODE_RULE_LIST:
                        JSONArray data = jsonObject.getJSONArray("data");
                        // A reply that parses to a null list is ignored, so the previous rows stay
                        // on screen.
                        if (data != null) {
                            List<AttendanceRule> attendanceRules = ParseJsonUtil.getList(data,
                                    AttendanceRule.class);
                            if (attendanceRules != null) {
                                // The first reply builds the adapter; later replies swap its list
                                // through refresh, so the ListView keeps the same adapter.
                                if (ruleListAdapter == null) {
                                    ruleListAdapter = new RuleListAdapter(EditAttendanceRuleList.this,
                                            attendanceRules);
                                    mRulesListView.setAdapter(ruleListAdapter);
                                } else {
                                    ruleListAdapter.refresh(attendanceRules);
                                }
                            }
                        }
                        break;
                    }

                } else {
                    // A status other than "00" shows the server message; exceptions while parsing
                    // are only printed and leave the list unchanged.
                    MessageUtil.showMsg(EditAttendanceRuleList.this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Failed requests go to the base class's handleException with the class name.
            handleException(classSimpleName);
        }
    }

    private class RuleListAdapter extends BaseAdapter {
        private List<AttendanceRule> attendanceRules;
        private LayoutInflater inflater;

        public RuleListAdapter(Context context, List<AttendanceRule> attendanceRules) {
            this.attendanceRules = attendanceRules;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the whole list reference and redraws; old and new rows are not merged.
         */
        public void refresh(List<AttendanceRule> attendanceRules) {
            this.attendanceRules = attendanceRules;
            RuleListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return attendanceRules.size();
        }

        @Override
        public Object getItem(int position) {
            return attendanceRules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row inflates the layout and caches its six TextViews in a
            // ViewHolder stored as the tag, while a recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_edit_attendance_rule_list, parent, false);
                holder = new ViewHolder();
                holder.department = (TextView) convertView.findViewById(R.id.tv_rule_list_department);
                holder.date = (TextView) convertView.findViewById(R.id.tv_rule_list_date);
                holder.time = (TextView) convertView.findViewById(R.id.tv_rule_list_time);
                holder.point_name = (TextView) convertView.findViewById(R.id.tv_rule_list_point_name);
                holder.address = (TextView) convertView.findViewById(R.id.tv_rule_list_address);
                holder.mac_address = (TextView) convertView.findViewById(R.id.tv_rule_list_mac_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AttendanceRule attendanceRule = attendanceRules.get(position);
            if (attendanceRule != null) {
                holder.department.setText(attendanceRule.organ_name);
                holder.date.setText(attendanceRule.work_day_name);
                holder.time.setText("上班:" + attendanceRule.come_time + "　　下班:" + attendanceRule.go_time);
                holder.point_name.setText(attendanceRule.point_name);
                holder.address.setText(attendanceRule.address);
                // The MAC line is hidden when empty; the else branch has to set VISIBLE again
                // because a recycled row may still be hidden from an earlier rule.
                if (TextUtils.isEmpty(attendanceRule.router_mac_address)) {
                    holder.mac_address.setVisibility(View.GONE);
                } else {
                    holder.mac_address.setVisibility(View.VISIBLE);
                    holder.mac_address.setText(attendanceRule.router_mac_address);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's views so getView does not look them up again on each call.
         */
        class ViewHolder {
            TextView department;
            TextView date;
            TextView time;
            TextView point_name;
            TextView address;
            TextView mac_address;
        }
    }
}
