/*
 * Plain data holder for one attendance rule: organisation, point, work day names, start and end
 * times as strings, router MAC and address.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 考勤规则
 */
public class AttendanceRule {
    public Integer id;
    public String organ_name;
    public String point_name;
    public String work_day_name;
    public String come_time;
    public String go_time;
    public String router_mac_address;
    public String address;
}
