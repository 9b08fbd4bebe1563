/*
 * Carbon copy work item. All fields are Strings, including data_id and the is_deal flag.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 工作抄送
 */
public class WorkCarbonCopy {
    public String id;
    public String todo_type;
    public String data_id;
    public String title;
    public String create_time;
    public String is_deal;
}
