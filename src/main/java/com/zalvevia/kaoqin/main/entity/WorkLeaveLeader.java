/*
 * Serializable person entry in the leave people list, with job, organisation, user and tenant ids.
 * isSelected is a Boolean that stays null until set.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 请假人员列表
 */
public class WorkLeaveLeader implements Serializable {
    public Integer id;
    public String user_name;
    public String job_name;
    public Integer job_id; // 岗位id
    public Integer organ_id; // 部门id
    public Integer user_id; // 人员id
    public Integer tenant_id; // 租户id
    public String organ_name; // 部门名称
    public Boolean isSelected; // 选择状态
}
