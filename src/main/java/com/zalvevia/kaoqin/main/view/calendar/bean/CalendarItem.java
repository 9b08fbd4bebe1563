/*
 * Plain data holder for one calendar cell: date parts, month and today flags, duty date, and
 * sign-in and sign-out results.
 */
package com.zalvevia.kaoqin.main.view.calendar.bean;

public class CalendarItem {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public boolean isCurrentMonth = false;
    public boolean isCurrentDay = false;

    public int week = 0;
    public String duty_date;//值班日期

    public String come_result;//签到结果
    public String go_result;//签退结果

}
