/*
 * Notice board entry. Every field is a String, including counts and flags such as reade_num,
 * has_read and is_top, so none is typed as a number or boolean.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 公告栏
 */
public class BulletinBoard {
    public String id;
    public String title;
    public String publish_name;
    public String publish_time;
    public String publish_area;
    public String reade_num;
    public String has_read;
    public String area_name;
    public String notice_type;
    public String content;
    public String status;
    public String is_top;
}
