/*
 * Serializable department entry for rule assignment. parent_id links entries into a tree, rule_id
 * ties an entry to a rule, and boolean flags hold the editing and selection state.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 适应考勤部门
 */
public class AttendanceRuleDepartment implements Serializable {
    public Integer id;
    public Integer parent_id;
    public String organ_name;
    public Integer rule_id;
    public Integer child_num;
    public boolean editable;
    public boolean originEditable;
    public boolean selected;
}
