/*
 * Praise entry holding only the praising user's name and head image.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 员工圈点赞
 */
public class WorkWeiBoPraise {
    public String user_name;
    public String head_image;
}
