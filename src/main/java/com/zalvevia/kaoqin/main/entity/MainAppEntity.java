package com.zalvevia.kaoqin.main.entity;

/**
 * 主页应用
 */
public class MainAppEntity {
    public String appName;
    public String appNameCode;
    public int drawableResId;
    /**
     * The class opened for this app entry. It is a raw type, so any class fits.
     */
    public Class appClass;
    public int todoNum;
}
