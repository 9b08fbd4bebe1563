/*
 * Collected point record with an int id, a point name and a creation time string.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 采集经纬度
 */
public class GatherPoint {
    public int id;
    public String point_name;
    public String create_time;
}
