/*
 * Provides the screen for creating or editing one attendance rule: start and end times, two minute
 * tolerances, work weekdays, holidays, a location with an allowed range, departments and an
 * optional router address. onCreate reads the TITLE, TYPE and ID extras. When an ID is given it
 * requests the rule's details, and handleServerData hands the reply to initRuleData, which fills
 * the selection lists and labels. Picker screens return their selections through onActivityResult
 * into the same shared list and address fields. saveAttendance checks these fields, builds a
 * nested JSON body and posts it to the add or the update endpoint, and a success reply closes the
 * screen with a refresh flag.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleAddress;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDate;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDepartment;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleHoliday;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAttendanceRule extends HRBaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to postToServer and handed back in handleServerData, so the reply can
     * be matched to its call: 0 is save, 1 is detail, 2 is delete.
     */
    private static final int HTTP_REQUEST_CODE_DETAIL = 1;
    private static final int HTTP_REQUEST_CODE_SAVE = 0;
    private static final int HTTP_REQUEST_CODE_DELETE = 2;

    /**
     * Request codes for startActivityForResult; onActivityResult matches each picker's result back
     * by these values.
     */
    private static final int REQUEST_CODE_DATE = 1000;
    private static final int REQUEST_CODE_ADDRESS = 2000;
    private static final int REQUEST_CODE_HOLIDAY = 3000;
    private static final int REQUEST_CODE_DEPARTMENT = 4000;
    private static final int REQUEST_CODE_ROUTER_ADDRESS = 5000;

    /**
     * Values expected in the TYPE extra; saveAttendance uses them to choose the add or update
     * endpoint and to decide whether the rule id goes into the body.
     */
    public static final int RULE_TYPE_ADD = 0;
    public static final int RULE_TYPE_EDIT = 1;

    /**
     * Both come from the intent extras and are -1 when the extra is absent.
     */
    private int ruleType;
    private int ruleId;

    private TextView mTitle;
    private LinearLayout mDeleteLayout;

    private EditText mRuleName;
    private EditText mRuleRange;
    private EditText mRuleTimeChiDao;
    private EditText mRuleTimeZaoTui;

    private TextView mChiDao;
    private TextView mZaoTui;

    private TextView mRuleDate;
    private TextView mRuleHoliday;
    private TextView mRuleAddress;
    private TextView mRuleTimeShangBan;
    private TextView mRuleTimeXiaBan;
    private TextView mRuleDepartment;
    private TextView mRouterAddress;

    /**
     * Selection state shared by the pickers, detail loading, saving and back handling. A null list
     * means the picker was never used. saveAttendance lets a null dates list or a null departments
     * list pass its checks, and it falls back to default weekdays for null dates, but it rejects
     * an empty non-null list.
     */
    private AttendanceRuleAddress mAttendanceRuleAddress;
    private ArrayList<AttendanceRuleDate> mAttendanceRuleDates;
    private ArrayList<AttendanceRuleHoliday> mAttendanceRuleHolidays;
    private ArrayList<AttendanceRuleDepartment> mAttendanceRuleDepartments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the extras are read, because the title view it binds is
        // written on the next line.
        setContentView(R.layout.activity_edit_attendance_rule);

        initViews();

        mTitle.setText(getIntent().getStringExtra("TITLE"));
        ruleType = getIntent().getIntExtra("TYPE", -1);
        ruleId = getIntent().getIntExtra("ID", -1);

        // The existing rule is fetched only when an ID extra is present. The reply arrives later
        // in handleServerData, so the form starts empty and is filled afterwards by initRuleData.
        if (ruleId != -1) {
            getRuleDetail(ruleId);
        }
    }

    /**
     * Binds every view field and routes all row, header and delete clicks to this activity's
     * onClick.
     */
    private void initViews() {
        mTitle = (TextView) findViewById(R.id.header_tv_title);
        mDeleteLayout = (LinearLayout) findViewById(R.id.ll_edit_attendance_rule_delete_layout);

        mRuleName = (EditText) findViewById(R.id.et_edit_attendance_rule_name);
        mRuleRange = (EditText) findViewById(R.id.et_edit_attendance_rule_range);
        mRuleTimeChiDao = (EditText) findViewById(R.id.et_edit_attendance_rule_chidao);
        mRuleTimeZaoTui = (EditText) findViewById(R.id.et_edit_attendance_rule_zaotui);

        mChiDao = (TextView) findViewById(R.id.tv_edit_attendance_rule_chidao);
        mZaoTui = (TextView) findViewById(R.id.tv_edit_attendance_rule_zaotui);

        mRuleDate = (TextView) findViewById(R.id.tv_edit_attendance_rule_date);
        mRuleHoliday = (TextView) findViewById(R.id.tv_edit_attendance_rule_holiday);
        mRuleAddress = (TextView) findViewById(R.id.tv_edit_attendance_rule_address);
        mRuleTimeShangBan = (TextView) findViewById(R.id.tv_edit_attendance_rule_shangban);
        mRuleTimeXiaBan = (TextView) findViewById(R.id.tv_edit_attendance_rule_xiaban);
        mRuleDepartment = (TextView) findViewById(R.id.tv_edit_attendance_rule_department);
        mRouterAddress = (TextView) findViewById(R.id.tv_edit_attendance_rule_router_address);

        findViewById(R.id.ll_edit_attendance_rule_date).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_holiday).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_address).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_shangban).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_xiaban).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_department).setOnClickListener(this);
        findViewById(R.id.ll_edit_attendance_rule_router_address).setOnClickListener(this);

        findViewById(R.id.header_btn_left).setOnClickListener(this);
        findViewById(R.id.header_btn_right).setOnClickListener(this);

        findViewById(R.id.tv_edit_attendance_rule_delete).setOnClickListener(this);

        // Copies the text of the minutes field into the mChiDao label on each change, so the label
        // tracks typing and also programmatic setText from initRuleData.
        mRuleTimeChiDao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mChiDao.setText(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Does the same mirroring for the other minutes field into mZaoTui.
        mRuleTimeZaoTui.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mZaoTui.setText(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id; the back header button goes through
        // onBackPressed, so the unsaved-changes check applies there as well.
        switch (v.getId()) {
            case R.id.header_btn_left:
                onBackPressed();
                break;
            case R.id.header_btn_right:
                saveAttendance();
                break;
            // Both time rows share one dialog method, and the row id is passed so the callback
            // knows which label to fill.
            case R.id.ll_edit_attendance_rule_shangban:
                showTimePickerDialog(R.id.ll_edit_attendance_rule_shangban);
                break;
            case R.id.ll_edit_attendance_rule_xiaban:
                showTimePickerDialog(R.id.ll_edit_attendance_rule_xiaban);
                break;
            case R.id.ll_edit_attendance_rule_date: {
                Intent dateIntent = new Intent(this, EditAttendanceRule_Date.class);
                // Passes the current dates list, which may be null, so the picker can show the
                // existing choice.
                dateIntent.putExtra("DATE", mAttendanceRuleDates);
                startActivityForResult(dateIntent, REQUEST_CODE_DATE);
                break;
            }

            case R.id.ll_edit_attendance_rule_holiday: {
                Intent holidayIntent = new Intent(this, EditAttendanceRule_Holiday.class);
                holidayIntent.putExtra("HOLIDAY", mAttendanceRuleHolidays);
                startActivityForResult(holidayIntent, REQUEST_CODE_HOLIDAY);
                break;
            }
            case R.id.ll_edit_attendance_rule_address: {
                // The address picker receives no current selection; its result replaces
                // mAttendanceRuleAddress in onActivityResult.
                Intent addressIntent = new Intent(this, EditAttendanceRule_Address.class);
                startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS);
                break;
            }

            case R.id.ll_edit_attendance_rule_router_address: {
                Intent routerAddressIntent = new Intent(this, EditAttendanceRule_Router_Address.class);
                // Passes the router address currently shown so the picker can start from it.
                routerAddressIntent.putExtra("router_address", mRouterAddress.getText().toString());
                startActivityForResult(routerAddressIntent, REQUEST_CODE_ROUTER_ADDRESS);
                break;
            }
            case R.id.ll_edit_attendance_rule_department: {
                Intent departmentIntent = new Intent(this, EditAttendanceRule_Department.class);
                departmentIntent.putExtra("SHOW_ALL_DEPARTMENT", true);
                // Converts the departments list into a map keyed by department id for the picker.
                // The map stays null when the list is null or empty, so the DEPARTMENT extra is
                // null in that case.
                HashMap<Integer, AttendanceRuleDepartment> attendanceRuleDepartmentsMap = null;
                if (mAttendanceRuleDepartments != null && mAttendanceRuleDepartments.size() != 0) {
                    attendanceRuleDepartmentsMap = new HashMap<>();
                    for (AttendanceRuleDepartment department : mAttendanceRuleDepartments) {
                        attendanceRuleDepartmentsMap.put(department.id, department);
                    }
                }
                String departmentStr = mRuleDepartment.getText().toString().trim();
                // When the label holds the all-members text that onActivityResult writes, the
                // picker is also told that all departments are selected.
                if (!TextUtils.isEmpty(departmentStr) && departmentStr.equals("全部成员")) {
                    departmentIntent.putExtra("SELECT_ALL_DEPARTMENT", true);
                }
                departmentIntent.putExtra("DEPARTMENT", attendanceRuleDepartmentsMap);
                startActivityForResult(departmentIntent, REQUEST_CODE_DEPARTMENT);
                break;
            }
            case R.id.tv_edit_attendance_rule_delete:
                // Uses ruleId as read from the intent, which is -1 if the screen was opened
                // without an ID.
                deleteRule(ruleId);
                break;
        }
    }

    /**
     * Posts {"id": id} with request code 1. The JSONException catch only prints, and put with a
     * non-null key and an int value does not throw it.
     */
    private void getRuleDetail(int id) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToServer(API.GET_ATTENDANCE_RULE_DETAIL, object, HTTP_REQUEST_CODE_DETAIL, null);
    }

    /**
     * Same body shape as getRuleDetail, posted with request code 2. Success is handled like a save
     * in handleServerData.
     */
    private void deleteRule(int id) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToServer(API.DELETE_ATTENDANCE_RULE, object, HTTP_REQUEST_CODE_DELETE, null);
    }

    /**
     * Checks the fields in a fixed order: start time, late minutes, end time, early minutes,
     * dates, location name, location, range and departments. The first failing check shows a
     * message and returns without posting. It then joins the holiday and department ids and builds
     * the work_class, work_point and work_day objects under one body.
     */
    private void saveAttendance() {
        String come_time = mRuleTimeShangBan.getText().toString().trim();
        if (TextUtils.isEmpty(come_time)) {
            MessageUtil.showMsg(this, "请选择上班时间");
            return;
        }

        String late_time = mRuleTimeChiDao.getText().toString().trim();
        if (TextUtils.isEmpty(late_time)) {
            MessageUtil.showMsg(this, "请输入迟到分钟数");
            return;
        }

        String go_time = mRuleTimeXiaBan.getText().toString().trim();
        if (TextUtils.isEmpty(go_time)) {
            MessageUtil.showMsg(this, "请选择下班时间");
            return;
        }

        String early_time = mRuleTimeZaoTui.getText().toString().trim();
        if (TextUtils.isEmpty(early_time)) {
            MessageUtil.showMsg(this, "请输入早退分钟数");
            return;
        }

        // Only a non-null empty list is rejected. A null list means the date picker was never
        // opened, and the default weekdays further down are used.
        if (mAttendanceRuleDates != null && mAttendanceRuleDates.size() == 0) {
            MessageUtil.showMsg(this, "请选择考勤日期");
            return;
        }

        //考勤地点
        String point_name = mRuleName.getText().toString().trim();
        if (TextUtils.isEmpty(point_name)) {
            MessageUtil.showMsg(this, "请输入考勤地点名称");
            return;
        }
        // The location can only come from the address picker or from loaded details, while the
        // name and range are typed text.
        if (mAttendanceRuleAddress == null) {
            MessageUtil.showMsg(this, "请选择考勤地点位置");
            return;
        }
        String distance = mRuleRange.getText().toString().trim();
        if (TextUtils.isEmpty(distance)) {
            MessageUtil.showMsg(this, "请输入考勤允许误差");
            return;
        }

        if (mAttendanceRuleDepartments != null && mAttendanceRuleDepartments.size() == 0) {
            MessageUtil.showMsg(this, "请选择考勤部门");
            return;
        }

        // The router address is optional and goes into work_point only when it is non-empty.
        String router_mac_address = mRouterAddress.getText().toString().trim();


        // Joins holiday ids with commas, skipping entries whose id is null. For example, ids 3, 7
        // and 9 give "3,7,9".
        String holiday_id = "";
        if (mAttendanceRuleHolidays != null && mAttendanceRuleHolidays.size() != 0) {
            int holiday_size = mAttendanceRuleHolidays.size();
            for (int i = 0; i < holiday_size; i++) {
                if (mAttendanceRuleHolidays.get(i).id == null) {
                    continue;
                }
                if (i == 0) {
                    holiday_id = holiday_id + mAttendanceRuleHolidays.get(i).id;
                } else {
                    holiday_id = holiday_id + "," + mAttendanceRuleHolidays.get(i).id;
                }
            }
        }

        // Same comma join for department ids. For example, departments with ids 4 and 12 give
        // "4,12".
        String organ_id = "";
        if (mAttendanceRuleDepartments != null && mAttendanceRuleDepartments.size() != 0) {
            int organ_size = mAttendanceRuleDepartments.size();
            for (int i = 0; i < organ_size; i++) {
                if (mAttendanceRuleDepartments.get(i).id == null) {
                    continue;
                }
                if (i == 0) {
                    organ_id = organ_id + mAttendanceRuleDepartments.get(i).id;
                } else {
                    organ_id = organ_id + "," + mAttendanceRuleDepartments.get(i).id;
                }
            }
        }

        //上班时间
        JSONObject work_class = new JSONObject();
        try {
            work_class.put("come_time", come_time);
            work_class.put("early_time", early_time);
            work_class.put("late_time", late_time);
            work_class.put("go_time", go_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject work_point = new JSONObject();
        try {
            // point_x carries longitude and point_y carries latitude, and initRuleData reads them
            // back the same way. distance is sent as the typed text.
            work_point.put("point_x", mAttendanceRuleAddress.longitude);//经度
            work_point.put("point_y", mAttendanceRuleAddress.latitude);//纬度
            work_point.put("point_name", point_name);//地点名称
            work_point.put("address", mAttendanceRuleAddress.address);//地址
            work_point.put("distance", distance);//允许误差
            if (!TextUtils.isEmpty(router_mac_address)) {
                work_point.put("router_mac_address", router_mac_address);//路由器mac地址
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //是否打卡日
        JSONObject work_day = new JSONObject();
        // Turns the selected dates into seven 0/1 flags keyed by day id, from id 0 as type_one up
        // to id 6 as type_seven. For example, ids {0, 2, 4} set type_one, type_three and type_five
        // to 1 and the rest to 0. The map collapses duplicate ids.
        if (mAttendanceRuleDates != null) {
            HashMap<Integer, AttendanceRuleDate> dateHashMap = new HashMap<>();
            for (AttendanceRuleDate date : mAttendanceRuleDates) {
                dateHashMap.put(date.id, date);
            }
            try {
                work_day.put("type_one", dateHashMap.containsKey(0) ? 1 : 0);
                work_day.put("type_two", dateHashMap.containsKey(1) ? 1 : 0);
                work_day.put("type_three", dateHashMap.containsKey(2) ? 1 : 0);
                work_day.put("type_four", dateHashMap.containsKey(3) ? 1 : 0);
                work_day.put("type_five", dateHashMap.containsKey(4) ? 1 : 0);
                work_day.put("type_six", dateHashMap.containsKey(5) ? 1 : 0);
                work_day.put("type_seven", dateHashMap.containsKey(6) ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When no date was ever chosen, Monday to Friday are sent as work days and the weekend
            // is not.
            try {
                work_day.put("type_one", 1);          //周一
                work_day.put("type_two", 1);          //周二
                work_day.put("type_three", 1);        //周三
                work_day.put("type_four", 1);         //周四
                work_day.put("type_five", 1);         //周五
                work_day.put("type_six", 0);          //周六
                work_day.put("type_seven", 0);        //周日
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject object = new JSONObject();
        try {
            // holiday_id and organ_id are left out entirely when empty, instead of being sent as
            // empty strings.
            if (!TextUtils.isEmpty(holiday_id)) {
                object.put("holiday_id", holiday_id);
            }

            if (!TextUtils.isEmpty(organ_id)) {
                object.put("organ_id", organ_id);
            }
            object.put("work_class", work_class);
            object.put("work_day", work_day);
            object.put("work_point", work_point);
            // The display labels are sent alongside the ids. initRuleData later rebuilds the
            // department and holiday lists from organ_name and holiday_name, but it rebuilds days
            // from the work_day flags and not from work_day_name.
            object.put("work_day_name", mRuleDate.getText().toString().trim());
            if (!TextUtils.isEmpty(mRuleHoliday.getText().toString().trim())) {
                object.put("holiday_name", mRuleHoliday.getText().toString().trim());
            }
            object.put("organ_name", mRuleDepartment.getText().toString().trim());

            // Only an edit carries the rule id; an add lets the server assign one.
            if (ruleType == RULE_TYPE_EDIT) {
                object.put("id", ruleId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = null;
        // The TYPE extra alone selects between the add and the update endpoint; both replies use
        // request code 0.
        if (ruleType == RULE_TYPE_ADD) {
            url = API.ADD_ATTENDANCE_RULE;
        } else if (ruleType == RULE_TYPE_EDIT) {
            url = API.UPDATE_ATTENDANCE_RULE;
        }
        postToServer(url, object, HTTP_REQUEST_CODE_SAVE, null);
    }

    /**
     * 显示时间选择器
     */
    private void showTimePickerDialog(final int id) {
        // Opens in 24-hour mode, starting at the current hour and minute.
        Calendar c = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The hour and minute each pass through Utils.LeftPad_Tow_Zero and are
                        // joined with ":"; this text is later sent as come_time or go_time.
                        String time = Utils.LeftPad_Tow_Zero(hourOfDay) + ":" + Utils.LeftPad_Tow_Zero(minute);
                        // The row id captured from the caller chooses which label receives the
                        // time; any other id changes nothing.
                        switch (id) {
                            case R.id.ll_edit_attendance_rule_shangban:
                                mRuleTimeShangBan.setText(time);
                                break;
                            case R.id.ll_edit_attendance_rule_xiaban:
                                mRuleTimeXiaBan.setText(time);
                                break;
                        }
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();
    }

    /**
     * Fills the form from the "data" object of a detail reply. Everything runs inside one try that
     * catches Exception. A missing required key, a non-numeric id or fewer ids than names stops it
     * at that point: sections already applied stay, and the later ones are not filled.
     */
    private void initRuleData(JSONObject jsonObject) {
        try {
            JSONObject object = jsonObject.getJSONObject("data");

            //考勤部门
            String organ_id = null;
            // organ_id is optional, but organ_name is read with getString, which throws when the
            // key is missing.
            if (object.has("organ_id")) {
                organ_id = object.getString("organ_id");
            }
            String organ_name = object.getString("organ_name");
            String[] organ_ids = null;
            if (!TextUtils.isEmpty(organ_id)) {
                organ_ids = organ_id.split(",");
            }

            // Departments are built per name, and each takes the id at the same index. For
            // example, organ_id "4,9" with organ_name "A,B" gives {4, A} and {9, B}.
            String[] organ_names = organ_name.split(",");
            if (mAttendanceRuleDepartments == null) {
                mAttendanceRuleDepartments = new ArrayList<>();
            }
            // The list is cleared first, so a repeated load replaces entries instead of appending
            // to them.
            mAttendanceRuleDepartments.clear();
            for (int i = 0; i < organ_names.length; i++) {
                AttendanceRuleDepartment ruleDepartment = new AttendanceRuleDepartment();
                if (organ_ids != null) {
                    ruleDepartment.id = Integer.parseInt(organ_ids[i]);
                }
                ruleDepartment.organ_name = organ_names[i];
                mAttendanceRuleDepartments.add(ruleDepartment);
            }

            // Rebuilds the department label by joining the names with commas, the same format
            // onActivityResult writes.
            if (mAttendanceRuleDepartments != null && mAttendanceRuleDepartments.size() != 0) {
                int size = mAttendanceRuleDepartments.size();
                String text = "";
                for (int i = 0; i < size; i++) {
                    AttendanceRuleDepartment attendanceRuleDepartment = mAttendanceRuleDepartments.get(i);
                    if (i == 0) {
                        text += attendanceRuleDepartment.organ_name;
                    } else {
                        text += "," + attendanceRuleDepartment.organ_name;
                    }
                }
                mRuleDepartment.setText(text);
            } else {
                mRuleDepartment.setText("");
            }

            //节假日
            String holiday_name = null;
            if (object.has("holiday_name")) {
                holiday_name = object.getString("holiday_name");
            }
            String holiday_id = null;
            if (object.has("holiday_id")) {
                holiday_id = object.getString("holiday_id");
            }
            String[] holiday_names = null;
            if (!TextUtils.isEmpty(holiday_name)) {
                holiday_names = holiday_name.split(",");
            }
            String[] holiday_ids = null;
            if (!TextUtils.isEmpty(holiday_id)) {
                holiday_ids = holiday_id.split(",");
            }
            if (mAttendanceRuleHolidays == null) {
                mAttendanceRuleHolidays = new ArrayList<>();
            }
            mAttendanceRuleHolidays.clear();
            if (holiday_names != null) {
                for (int i = 0; i < holiday_names.length; i++) {
                    AttendanceRuleHoliday ruleHoliday = new AttendanceRuleHoliday();
                    if (holiday_ids != null) {
                        ruleHoliday.id = Integer.parseInt(holiday_ids[i]);
                    }
                    if (holiday_names != null) {
                        ruleHoliday.holiday_name = holiday_names[i];
                    }
                    mAttendanceRuleHolidays.add(ruleHoliday);
                }
            }
            // The holiday label is the comma-joined names, or empty when no holiday came back.
            if (mAttendanceRuleHolidays != null && mAttendanceRuleHolidays.size() != 0) {
                int size = mAttendanceRuleHolidays.size();
                String text = "";
                for (int i = 0; i < size; i++) {
                    AttendanceRuleHoliday attendanceRuleHoliday = mAttendanceRuleHolidays.get(i);
                    if (i == 0) {
                        text += attendanceRuleHoliday.holiday_name;
                    } else {
                        text += "," + attendanceRuleHoliday.holiday_name;
                    }
                }
                mRuleHoliday.setText(text);
            } else {
                mRuleHoliday.setText("");
            }

            //考勤日期
            if (mAttendanceRuleDates == null) {
                mAttendanceRuleDates = new ArrayList<>();
            }
            mAttendanceRuleDates.clear();
            // Each flag counts as selected only when its string form equals "1".
            JSONObject work_day = object.getJSONObject("work_day");
            String type_one = work_day.getString("type_one");
            if (type_one.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 0;
                ruleDate.short_name = "一";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_two = work_day.getString("type_two");
            if (type_two.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 1;
                ruleDate.short_name = "二";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_three = work_day.getString("type_three");
            if (type_three.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 2;
                ruleDate.short_name = "三";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_four = work_day.getString("type_four");
            if (type_four.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 3;
                ruleDate.short_name = "四";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_five = work_day.getString("type_five");
            if (type_five.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 4;
                ruleDate.short_name = "五";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_six = work_day.getString("type_six");
            if (type_six.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 5;
                ruleDate.short_name = "六";
                mAttendanceRuleDates.add(ruleDate);
            }
            String type_seven = work_day.getString("type_seven");
            if (type_seven.equals("1")) {
                AttendanceRuleDate ruleDate = new AttendanceRuleDate();
                ruleDate.id = 6;
                ruleDate.short_name = "日";
                mAttendanceRuleDates.add(ruleDate);
            }
            // The label is the weekly prefix followed by the comma-joined short names. For
            // example, flags for ids 0, 2 and 4 give "每周一,三,五". Exactly Monday to Friday collapses
            // to "工作日", the same text onActivityResult produces for that set.
            if (mAttendanceRuleDates != null && mAttendanceRuleDates.size() != 0) {
                int size = mAttendanceRuleDates.size();
                String text = "每周";
                for (int i = 0; i < size; i++) {
                    AttendanceRuleDate attendanceRuleDate = mAttendanceRuleDates.get(i);
                    if (i == 0) {
                        text += attendanceRuleDate.short_name;
                    } else {
                        text += "," + attendanceRuleDate.short_name;
                    }
                }
                if (text.equals("每周一,二,三,四,五")) {
                    text = "工作日";
                }
                mRuleDate.setText(text);
            } else {
                mRuleDate.setText("");
            }

            //上下班时间
            JSONObject work_class = object.getJSONObject("work_class");
            mRuleTimeShangBan.setText(work_class.getString("come_time").toString().trim());
            mRuleTimeXiaBan.setText(work_class.getString("go_time").toString().trim());
            mRuleTimeZaoTui.setText(work_class.getString("early_time").toString().trim());
            mRuleTimeChiDao.setText(work_class.getString("late_time").toString().trim());
            mZaoTui.setText(work_class.getString("early_time").toString().trim());
            mChiDao.setText(work_class.getString("late_time").toString().trim());

            //考勤地点
            JSONObject work_point = object.getJSONObject("work_point");
            if (mAttendanceRuleAddress == null) {
                mAttendanceRuleAddress = new AttendanceRuleAddress();
            }
            mAttendanceRuleAddress.address = work_point.getString("address").toString().trim();
            mAttendanceRuleAddress.longitude = Double.parseDouble(work_point.getString("point_x").toString().trim());
            mAttendanceRuleAddress.latitude = Double.parseDouble(work_point.getString("point_y").toString().trim());
            mRuleName.setText(work_point.getString("point_name").toString().trim());
            mRuleAddress.setText(mAttendanceRuleAddress.address);
            // distance is read as an int and shown as text.
            mRuleRange.setText("" + work_point.getInt("distance"));
            // When the reply has no router address, the label keeps whatever it already showed.
            if (work_point.has("router_mac_address")) {
                mRouterAddress.setText(work_point.getString("router_mac_address").toString().trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves all state unchanged, because only RESULT_OK results are
        // applied.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DATE:
                    // The returned list replaces the current one, including with null when the
                    // extra is missing.
                    mAttendanceRuleDates = (ArrayList<AttendanceRuleDate>) data.getSerializableExtra("DATE");
                    if (mAttendanceRuleDates != null && mAttendanceRuleDates.size() != 0) {
                        // Sorts by the string form of the id. Day ids 0 to 6 are single digits, so
                        // string order matches numeric order, and the label lists Monday first
                        // whatever order the picker returned.
                        Collections.sort(mAttendanceRuleDates, new Comparator<AttendanceRuleDate>() {
                            @Override
                            public int compare(AttendanceRuleDate lhs, AttendanceRuleDate rhs) {
                                return String.valueOf(lhs.id).compareTo(String.valueOf(rhs.id));
                            }
                        });
                        int size = mAttendanceRuleDates.size();
                        String text = "每周";
                        for (int i = 0; i < size; i++) {
                            AttendanceRuleDate attendanceRuleDate = mAttendanceRuleDates.get(i);
                            if (i == 0) {
                                text += attendanceRuleDate.short_name;
                            } else {
                                text += "," + attendanceRuleDate.short_name;
                            }
                        }
                        // Uses the same working-days collapse as initRuleData, so a loaded rule
                        // and a freshly picked rule show identical labels.
                        if (text.equals("每周一,二,三,四,五")) {
                            text = "工作日";
                        }
                        mRuleDate.setText(text);
                    } else {
                        mRuleDate.setText("");
                    }
                    break;
                case REQUEST_CODE_ADDRESS:
                    // The address is replaced by whatever came back, but the label is updated only
                    // when the result is non-null.
                    mAttendanceRuleAddress = (AttendanceRuleAddress) data.getSerializableExtra("ADDRESS");
                    if (mAttendanceRuleAddress != null) {
                        mRuleAddress.setText(mAttendanceRuleAddress.address);
                    }
                    break;
                case REQUEST_CODE_HOLIDAY:
                    // Holidays keep the picker's order. The label is their comma-joined names, or
                    // empty when none were chosen.
                    mAttendanceRuleHolidays = (ArrayList<AttendanceRuleHoliday>) data.getSerializableExtra("HOLIDAY");
                    if (mAttendanceRuleHolidays != null && mAttendanceRuleHolidays.size() != 0) {
                        int size = mAttendanceRuleHolidays.size();
                        String text = "";
                        for (int i = 0; i < size; i++) {
                            AttendanceRuleHoliday attendanceRuleHoliday = mAttendanceRuleHolidays.get(i);
                            if (i == 0) {
                                text += attendanceRuleHoliday.holiday_name;
                            } else {
                                text += "," + attendanceRuleHoliday.holiday_name;
                            }
                        }
                        mRuleHoliday.setText(text);
                    } else {
                        mRuleHoliday.setText("");
                    }
                    break;
                case REQUEST_CODE_DEPARTMENT: {
                    if (mAttendanceRuleDepartments == null) {
                        mAttendanceRuleDepartments = new ArrayList<>();
                    }
                    // The list is cleared and refilled from the returned map. HashMap iteration
                    // decides the order of entries and of the label.
                    mAttendanceRuleDepartments.clear();
                    HashMap<Integer, AttendanceRuleDepartment> attendanceRuleDepartmentsMap = (HashMap<Integer, AttendanceRuleDepartment>) data.getSerializableExtra("DEPARTMENT");
                    if (attendanceRuleDepartmentsMap != null && attendanceRuleDepartmentsMap.size() != 0) {
                        for (Map.Entry<Integer, AttendanceRuleDepartment> entry : attendanceRuleDepartmentsMap.entrySet()) {
                            mAttendanceRuleDepartments.add(entry.getValue());
                        }

                        int size = mAttendanceRuleDepartments.size();
                        String text = "";
                        for (int i = 0; i < size; i++) {
                            AttendanceRuleDepartment attendanceRuleDepartment = mAttendanceRuleDepartments.get(i);
                            if (i == 0) {
                                text += attendanceRuleDepartment.organ_name;
                            } else {
                                text += "," + attendanceRuleDepartment.organ_name;
                            }
                        }
                        mRuleDepartment.setText(text);
                    } else {
                        // When no department map came back, the ALL_DEPARTMENT flag adds a single
                        // all-members entry with no id set here. Without the flag the list stays
                        // empty, and saveAttendance then rejects it.
                        boolean all_department = data.getBooleanExtra("ALL_DEPARTMENT", false);
                        if (all_department) {
                            AttendanceRuleDepartment attendanceRuleDepartment = new AttendanceRuleDepartment();
                            attendanceRuleDepartment.organ_name = "全部成员";
                            mAttendanceRuleDepartments.add(attendanceRuleDepartment);
                            mRuleDepartment.setText(attendanceRuleDepartment.organ_name);
                        } else {
                            mRuleDepartment.setText("");
                        }
                    }
                    break;
                }
                case REQUEST_CODE_ROUTER_ADDRESS:
                    // Shows the router address returned by its picker, which saveAttendance later
                    // reads from this label.
                    mRouterAddress.setText(data.getStringExtra("router_address"));
                    break;
            }
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        // When isSuccess is false the reply body is ignored and handleException gets the class
        // name. Otherwise status_code "00" means success, and any other code shows the server's
        // message.
        if (isSuccess) {
            try {
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (requestCode) {
                        // Save and delete both close the screen with the refresh flag, while a
                        // detail reply only fills the form.
                        case HTTP_REQUEST_CODE_SAVE:
                            MessageUtil.showMsg(this, "操作成功");
                            closeActivity();
                            break;
                        case HTTP_REQUEST_CODE_DETAIL:
                            initRuleData(jsonObject);
                            break;
                        case HTTP_REQUEST_CODE_DELETE:
                            MessageUtil.showMsg(this, "操作成功");
                            closeActivity();
                            break;
                    }
                } else {
                    MessageUtil.showMsg(this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            handleException(classSimpleName);
        }
    }

    /**
     * Returns RESULT_OK with REFRESH set to true to the starting screen, then finishes.
     */
    private void closeActivity() {
        Intent data = new Intent();
        data.putExtra("REFRESH", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaves directly only when all six text fields are empty, all three lists are null or empty
     * and no address is set. The router and department labels are not checked. Otherwise a dialog
     * asks for confirmation: "是" closes through HRUtils.closeActivity, and "否" keeps the screen
     * open. After details are loaded the fields are filled, so the dialog always appears.
     */
    @Override
    public void onBackPressed() {
        String come_time = mRuleTimeShangBan.getText().toString().trim();
        String late_time = mRuleTimeChiDao.getText().toString().trim();
        String go_time = mRuleTimeXiaBan.getText().toString().trim();
        String early_time = mRuleTimeZaoTui.getText().toString().trim();
        String point_name = mRuleName.getText().toString().trim();
        String distance = mRuleRange.getText().toString().trim();
        if (TextUtils.isEmpty(come_time) && TextUtils.isEmpty(late_time) && TextUtils.isEmpty(go_time)
                && TextUtils.isEmpty(early_time) && TextUtils.isEmpty(point_name) && TextUtils.isEmpty(distance)
                && (mAttendanceRuleDates == null || mAttendanceRuleDates.size() == 0) && (mAttendanceRuleHolidays == null || mAttendanceRuleHolidays.size() == 0)
                && (mAttendanceRuleDepartments == null || mAttendanceRuleDepartments.size() == 0) && mAttendanceRuleAddress == null) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setMessage("您的考勤规则还未保存,是否退出？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HRUtils.closeActivity(EditAttendanceRule.this);
                }
            }).setNegativeButton("否", null).create().show();
        }
    }
}
