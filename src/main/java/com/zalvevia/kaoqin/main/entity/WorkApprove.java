/*
 * Approval item for a leave request. It records the applicant, leave type, period and cause, then
 * the approver id, name, status, result and comment. The id fields are boxed Integers and may be
 * null.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 审批
 */
public class WorkApprove {
    public Integer id;
    public String user_name;
    public String leave_name;
    public String time_length;
    public String create_time;
    public Integer data_id;
    public String begin_time;
    public String end_time;
    public String cause;
    public String approval_status;
    public String approval_result;
    public String approval_name;
    public Integer approval_id;
    public String approval_idea;
}
