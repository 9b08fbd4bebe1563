/*
 * Leave type with an id, a display name and the owning tenant id.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 请假类型
 */
public class WorkLeaveType {
    public Integer id;
    public String leave_name;
    public Integer tenant_id;
}
