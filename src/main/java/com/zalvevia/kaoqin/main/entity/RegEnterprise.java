/*
 * Serializable enterprise registration data: login name, email, phone, password, enterprise full
 * and short names, and person name.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 注册企业信息
 */
public class RegEnterprise implements Serializable {
    public String login_name;
    public String email;
    public String phone;
    public String password;
    public String enterprise_name;
    public String short_name;
    public String person_name;
}
