/*
 * Serializable holiday entry scoped by tenant_id, with a property string, a name and a selected
 * flag.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 适应考勤节假日
 */
public class AttendanceRuleHoliday implements Serializable {
    public Integer id;
    public Integer tenant_id;
    public String property;
    public String holiday_name;
    public boolean selected;
}
