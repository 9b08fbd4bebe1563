/*
 * Staff list row with organisation, contact details and status. rule_id and point_num are boxed
 * and can be null, and use_date is a String.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 人员列表
 */
public class WorkUser {
    public Integer id;
    public String user_no;
    public String user_name;
    public String organ_name;
    public String email;
    public String mobile;
    public String birthday;
    public String status;
    public Integer organ_id;
    public Integer rule_id; // 适应规则id
    public Integer point_num; // 打卡地址数
    public String is_work; // 打卡状态 'Y'--已打卡; 'N'--未打卡; 'O'--不适合该规则
    public String use_date;
}
