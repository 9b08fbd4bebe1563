/*
 * Welfare record. Pay and rebate amounts are Strings rather than numbers.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 我的福利
 */
public class MyWelfare {
    public String pay_money;
    public String cycle;
    public String tenant_name;
    public String rebate_money;
    public String rebate_status;
}
