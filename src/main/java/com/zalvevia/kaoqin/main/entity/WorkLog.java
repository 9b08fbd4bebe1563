/*
 * One operation log row. Its field names match three of the operation table's columns.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 操作日志
 */
public class WorkLog {
    public String operate_module;
    public String operate_time;
    public String content;
}
