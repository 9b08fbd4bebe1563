/*
 * Serializable snapshot of the logged-in user with tenant, organisation, contact, role and token
 * fields. Ids and flags such as isAdmin and isLeader are boxed types, so they can be null until
 * they are set.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class SysUser implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible class changes.
     * Changing it makes older serialized data fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = -1693097798454853539L;
    public Integer id;
    public Integer tenant_id;
    public String tenant_code;
    public String tenant_name;
    public String user_no;
    public String user_name;
    public String email;
    public String mobile;
    public String work_type; // 0--排版室; 1--字幕室
    public Integer organ_id;
    public String birthday;
    public String organ_name;
    public String rc_token;
    public String head_image;
    public Integer isAdmin; // 0-普通用户; 1-管理员权限
    public String job_name;
    public String status; // 注册状态 Y-已注册 N-未注册
    public Boolean isLeader;
    public String must_take_picture; //是否强制拍照
}
