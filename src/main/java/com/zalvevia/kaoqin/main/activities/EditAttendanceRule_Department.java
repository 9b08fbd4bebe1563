/*
 * Lets the user pick departments for an attendance rule, one organisation level at a time.
 * onCreate sets up the views, then getDepartmentList reads the current selection from the intent
 * and requests that level's child organisations; handleServerData marks the rows with
 * filterSelectedList and binds them in initDepartmentList. The selection lives in
 * selectedDepartmentsMap, keyed by department id, and the adapter callback, the selected-chip row
 * built by initSelectedLayout and the result intents all share it. Tapping a row that has children
 * opens another instance of this activity, and the map it returns replaces this one in
 * onActivityResult. On the top level, a single synthetic entry under ALL_DEPARTMENT_ID stands for
 * every department.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.AttendanceRuleDepartmentAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDepartment;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAttendanceRule_Department extends HRBaseActivity {

    /**
     * Request code for the child organisation list call, matched in handleServerData.
     */
    private static final int REQUEST_CODE_DEPARTMENTS = 0;

    /**
     * Request code for a nested instance of this activity opened from a row with children.
     */
    private static final int REQUEST_SELECTED_DEPARTMENTS = 1000;

    /**
     * Map key of the synthetic all-departments entry built in getDepartmentList; every check for
     * the all choice looks for this key.
     */
    private static final int ALL_DEPARTMENT_ID = 65536;

    /**
     * An incoming entry with this organ_name is treated as the all-departments choice.
     */
    private static final String ALL_DEPARTMENT_NAME = "全部成员";

    private LinearLayout mLlAllDepartment;  //全部部门
    private CheckBox mCbAllDepartmentChecked;  //全部部门复选框

    private ListView mLvDepartment;  //部门列表
    private TextView mHeaderViewText;  //列表头部视图

    private LinearLayout mLlDepartmentSelected;  //已选中的部门列表

    private LayoutInflater mInflater;

    private List<AttendanceRuleDepartment> ruleDepartments;  //部门列表
    private HashMap<Integer, AttendanceRuleDepartment> selectedDepartmentsMap;  //选中的部门
    /**
     * Departments selected when the top-level picker opened. It is passed unchanged to nested
     * levels, and it keeps those departments editable in filterSelectedList even when they already
     * carry a rule_id.
     */
    private HashMap<Integer, AttendanceRuleDepartment> originDepartmentsMap;  //原始传进的部门集合

    private AttendanceRuleDepartmentAdapter departmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance_rule_department);

        initHeader("选择考勤部门");

        mInflater = LayoutInflater.from(this);

        // Order matters: initViews must find the list and the checkbox before initHeaderView adds
        // the header and before getDepartmentList may check the box.
        initViews();
        initHeaderView();
        getDepartmentList();
    }

    private void initViews() {
        mLlAllDepartment = (LinearLayout) findViewById(R.id.ll_edit_attendance_rule_department_all_layout);
        mCbAllDepartmentChecked = (CheckBox) findViewById(R.id.cb_edit_attendance_rule_department_all);
        mLvDepartment=(ListView)findViewById(R.id.lv_edit_attendance_rule_department);
        mLlDepartmentSelected = (LinearLayout) findViewById(R.id.ll_edit_attendance_rule_department_selected);

        mLvDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttendanceRuleDepartment attendanceRuleDepartment = (AttendanceRuleDepartment)parent.getItemAtPosition(position);

                // The header view sits at position 0 with no data item, so getItemAtPosition
                // returns null there and the tap is ignored. Leaf rows are toggled through the
                // adapter's OnSelectedListener instead.
                if(attendanceRuleDepartment != null && attendanceRuleDepartment.child_num > 0){
                    Intent intent = new Intent(EditAttendanceRule_Department.this, EditAttendanceRule_Department.class);
                    intent.putExtra("ORGAN_ID", attendanceRuleDepartment.id);
                    // The whole map goes down so the child screen shows and edits the same
                    // selection. The child sends its map back on back press.
                    intent.putExtra("DEPARTMENT", selectedDepartmentsMap);
                    intent.putExtra("ORIGIN_DEPARTMENT", originDepartmentsMap);
                    // Nested levels hide the all-departments checkbox, so the ALL_DEPARTMENT
                    // result can only come from the top level.
                    intent.putExtra("SHOW_ALL_DEPARTMENT", false);
                    startActivityForResult(intent, REQUEST_SELECTED_DEPARTMENTS);
                }
            }
        });

        boolean isAllDepartmentShow = getIntent().getBooleanExtra("SHOW_ALL_DEPARTMENT", false);
        mLlAllDepartment.setVisibility(isAllDepartmentShow ? View.VISIBLE : View.GONE);

        mCbAllDepartmentChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox)v).isChecked();

                // Checking the box finishes at once, returning an empty map plus
                // ALL_DEPARTMENT=true. Unchecking it only drops the sentinel and redraws the
                // chips.
                if(isChecked){
                    selectedDepartmentsMap.clear();
                    Intent intent = new Intent();
                    intent.putExtra("DEPARTMENT", selectedDepartmentsMap);
                    intent.putExtra("ALL_DEPARTMENT", true);
                    setResult(RESULT_OK, intent);
                    HRUtils.closeActivity(EditAttendanceRule_Department.this);
                }else{
                    selectedDepartmentsMap.remove(ALL_DEPARTMENT_ID);
                    initSelectedLayout();
                }
            }
        });
    }

    /**
     * 初始化头部视图
     */
    private void initHeaderView() {
        View view = mInflater.inflate(R.layout.edit_attendance_department_header, mLvDepartment, false);
        mHeaderViewText = (TextView) view.findViewById(R.id.tv_edit_attendance_department_header);
        mLvDepartment.addHeaderView(view);
    }

    private void getDepartmentList() {
        // Both extras are absent on the first open; nested instances receive them from their
        // parent.
        selectedDepartmentsMap = (HashMap<Integer, AttendanceRuleDepartment>) getIntent().getSerializableExtra("DEPARTMENT");
        originDepartmentsMap = (HashMap<Integer, AttendanceRuleDepartment>) getIntent().getSerializableExtra("ORIGIN_DEPARTMENT");

        if(selectedDepartmentsMap != null){
            for(Map.Entry<Integer, AttendanceRuleDepartment> entry : selectedDepartmentsMap.entrySet()){
                // Any entry with the all name collapses the selection to one sentinel, e.g. {12:
                // all-name, 30: X} becomes {65536: sentinel}. The break is required because
                // clear() changes the map being iterated, and continuing the loop would throw
                // ConcurrentModificationException.
                if(entry.getValue().organ_name.equals(ALL_DEPARTMENT_NAME)){
                    selectedDepartmentsMap.clear();
                    AttendanceRuleDepartment attendanceRuleDepartment = new AttendanceRuleDepartment();
                    attendanceRuleDepartment.organ_name = ALL_DEPARTMENT_NAME;
                    attendanceRuleDepartment.id = ALL_DEPARTMENT_ID;
                    selectedDepartmentsMap.put(ALL_DEPARTMENT_ID, attendanceRuleDepartment);
                    mCbAllDepartmentChecked.setChecked(true);
                    break;
                }
            }
        }else{
            selectedDepartmentsMap = new HashMap<>();

            // When no map is supplied, the caller can still request the all choice through
            // SELECT_ALL_DEPARTMENT.
            boolean isSelectedAll = getIntent().getBooleanExtra("SELECT_ALL_DEPARTMENT", false);
            if(isSelectedAll){
                AttendanceRuleDepartment attendanceRuleDepartment = new AttendanceRuleDepartment();
                attendanceRuleDepartment.organ_name = ALL_DEPARTMENT_NAME;
                attendanceRuleDepartment.id = ALL_DEPARTMENT_ID;
                selectedDepartmentsMap.put(ALL_DEPARTMENT_ID, attendanceRuleDepartment);
                mCbAllDepartmentChecked.setChecked(true);
            }
        }

        if(originDepartmentsMap == null){
            // The copy constructor takes a snapshot of the entries, so later puts and removes on
            // selectedDepartmentsMap do not alter the origin set.
            originDepartmentsMap = new HashMap<>(selectedDepartmentsMap);
        }

        initSelectedLayout();

        // -1 means no organisation was given. In that case params stay null and the request is
        // sent without organ_id.
        int organId = getIntent().getIntExtra("ORGAN_ID", -1);

        JSONObject params = null;
        if(organId != -1){
            params = new JSONObject();
            try {
                params.put("organ_id", organId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        postToServer(API.GET_CHILD_ORGAN_LIST, params, REQUEST_CODE_DEPARTMENTS, null);
    }

    private void initDepartmentList() {
        // The count covers only the loaded departments, not the header row.
        mHeaderViewText.setText("部门(" + ruleDepartments.size() + ")");

        // The adapter is created on the first non-empty load only; later loads just refresh it
        // with the new list.
        if(departmentAdapter == null){
            departmentAdapter = new AttendanceRuleDepartmentAdapter(ruleDepartments, this);
            departmentAdapter.setOnSelectedListener(new AttendanceRuleDepartmentAdapter.OnSelectedListener() {
                @Override
                public void onSelected(View view, boolean isSelected) {
                    // The row view's tag is read as the index into ruleDepartments.
                    int position = (int) view.getTag();

                    AttendanceRuleDepartment attendanceRuleDepartment = ruleDepartments.get(position);
                    attendanceRuleDepartment.selected = isSelected;

                    if(attendanceRuleDepartment.selected)
                        selectedDepartmentsMap.put(attendanceRuleDepartment.id, attendanceRuleDepartment);
                    else
                        selectedDepartmentsMap.remove(attendanceRuleDepartment.id);

                    departmentAdapter.refresh(ruleDepartments);

                    //是否包含全部选项
                    if(selectedDepartmentsMap.containsKey(ALL_DEPARTMENT_ID)){
                        selectedDepartmentsMap.remove(ALL_DEPARTMENT_ID);

                        //是否显示全选按钮
                        if(mLlAllDepartment.getVisibility() == View.VISIBLE){
                            //把全选置为false
                            if(mCbAllDepartmentChecked.isChecked())
                                mCbAllDepartmentChecked.setChecked(false);
                        }
                    }

                    initSelectedLayout();
                }
            });
            mLvDepartment.setAdapter(departmentAdapter);
        }else{
            departmentAdapter.refresh(ruleDepartments);
        }
    }

    /**
     * 设置部门的可修改与选中状态
     *      1. 未设置考勤规则(rule_id)的部门可修改
     *      2. 已选中的部门可修改
     *      3. 原始传进的部门可修改
     */
    private void filterSelectedList() {
        // A department is editable if it has no rule_id, is currently selected, or was in the
        // original set. For example, rule_id set, not selected and not original gives false; the
        // same row in originDepartmentsMap gives true.
        for(AttendanceRuleDepartment attendanceRuleDepartment : ruleDepartments){
            //未设置考勤规则的部门可修改
            attendanceRuleDepartment.editable = attendanceRuleDepartment.rule_id == null ? true : false;

            //已选中的部门可以修改
            attendanceRuleDepartment.editable = selectedDepartmentsMap.containsKey(attendanceRuleDepartment.id) ? true : attendanceRuleDepartment.editable;

            //原始传进的部门可以修改
            attendanceRuleDepartment.editable = originDepartmentsMap.containsKey(attendanceRuleDepartment.id) ? true : attendanceRuleDepartment.editable;

            attendanceRuleDepartment.selected = selectedDepartmentsMap.containsKey(attendanceRuleDepartment.id);
        }
    }

    /**
     * 初始化已选考勤部门
     */
    private void initSelectedLayout() {
        // The chips are rebuilt from scratch each time, in HashMap iteration order rather than the
        // order of selection.
        mLlDepartmentSelected.removeAllViews();

        for (Map.Entry<Integer, AttendanceRuleDepartment> attendanceRuleDepartment : selectedDepartmentsMap.entrySet()) {
            TextView textView = (TextView) mInflater.inflate(R.layout.item_edit_attendance_department_layout, mLlDepartmentSelected, false);
            textView.setText(attendanceRuleDepartment.getValue().organ_name);
            textView.setTag(attendanceRuleDepartment.getValue().id);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the department id set when the chip was built.
                    int organId = (int) v.getTag();

                    // setChecked does not fire the checkbox's OnClickListener, so clearing it here
                    // does not close the screen.
                    if(organId == ALL_DEPARTMENT_ID)
                        mCbAllDepartmentChecked.setChecked(false);

                    selectedDepartmentsMap.remove(organId);
                    initSelectedLayout();
                    // Recomputed here because removing a department may change both its selected
                    // and its editable state. departmentAdapter is only created once a non-empty
                    // list has loaded, which then marks its rows from the map.
                    if (departmentAdapter != null) {
                        filterSelectedList();
                        departmentAdapter.refresh(ruleDepartments);
                    }
                }
            });
            mLlDepartmentSelected.addView(textView);
        }
    }

    @Override
    public void handleServerData(JSONObject result, String requestName, Boolean success, int responseCode) {
        if (success) {
            try {
                // Only "00" counts as success; any other status shows the server's message.
                if (result.getString("status_code").equals("00")) {
                    switch (responseCode) {
                        case REQUEST_CODE_DEPARTMENTS:
                            JSONArray array = result
                                    .getJSONArray("data");
                            // An empty or unparsable list leaves the adapter unset, so the list
                            // shows only its header.
                            if (array != null && array.length() != 0) {
                                ruleDepartments = ParseJsonUtil.getList(array, AttendanceRuleDepartment.class);

                                if (ruleDepartments != null && ruleDepartments.size() != 0) {
                                    //标记已选中的部门
                                    filterSelectedList();

                                    initDepartmentList();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    MessageUtil.showMsg(this, result.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            handleException(requestName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_SELECTED_DEPARTMENTS:
                    // The nested result replaces the map wholesale. A nested screen can only be
                    // opened from a loaded row, so the adapter already exists for the refresh.
                    // filterSelectedList must run before refresh so the rows show the new state.
                    selectedDepartmentsMap = (HashMap<Integer, AttendanceRuleDepartment>) data.getSerializableExtra("DEPARTMENT");

                    if(selectedDepartmentsMap != null){
                        initSelectedLayout();
                        filterSelectedList();
                        departmentAdapter.refresh(ruleDepartments);
                    }

                    if(mLlAllDepartment.getVisibility() == View.VISIBLE){
                        // The box ends unchecked only for a non-empty map without the sentinel.
                        // For example, {4: A} leaves it unchecked, while {} or a null map checks
                        // it.
                        if(selectedDepartmentsMap != null && selectedDepartmentsMap.size() != 0 && !selectedDepartmentsMap.containsKey(ALL_DEPARTMENT_ID)){
                            mCbAllDepartmentChecked.setChecked(false);
                        }else{
                            mCbAllDepartmentChecked.setChecked(true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // On the top level a selection holding the sentinel is returned as ALL_DEPARTMENT with an
        // empty map, matching the checkbox path; otherwise the map is returned as is, possibly null.
        if(mLlAllDepartment.getVisibility() == View.VISIBLE && selectedDepartmentsMap != null && selectedDepartmentsMap.containsKey(ALL_DEPARTMENT_ID)){
            selectedDepartmentsMap.clear();
            intent.putExtra("ALL_DEPARTMENT", true);
        }
        // A nested instance always returns its map here, which onActivityResult in the parent then
        // adopts.
        intent.putExtra("DEPARTMENT", selectedDepartmentsMap);
        setResult(RESULT_OK, intent);
        HRUtils.closeActivity(this);
    }
}
