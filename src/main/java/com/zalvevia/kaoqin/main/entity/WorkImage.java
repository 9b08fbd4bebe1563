/*
 * Check-in photo record with a name, a format, a size and two path fields. isUpLoad is a Boolean
 * that may be null.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 打卡照片
 */
public class WorkImage {
    public int id;
    public String image_name;
    public String image_format;
    public String image_size;
    public String image_path;
    public String path;
    public Boolean isUpLoad;
}
