/*
 * Expense claim record. Money and date fields are Strings, and out_status and approval_status are
 * separate codes.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 报销
 */
public class Reimbursement {
    public String id;
    public String user_name;
    public String title;
    public String cost_datetime;
    public String money;
    public String memo;
    public String out_status;
    public String approval_status;
}
