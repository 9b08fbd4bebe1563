/*
 * Serializable weekday entry with an id, a full name, a short name and a selected flag.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 适应考勤规则星期
 */
public class AttendanceRuleDate implements Serializable {
    public int id;
    public String name;
    public String short_name;
    public boolean selected;
}
