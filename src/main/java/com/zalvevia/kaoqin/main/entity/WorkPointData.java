/*
 * Serializable check-in record. It holds the time, address and coordinates as Strings, plus memo,
 * status and approver details and a list of photo paths that may be null.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 打卡记录
 */
public class WorkPointData implements Serializable {
    /**
     * A fixed serialVersionUID so serialized records still match after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 7207036385295611723L;
    public Integer id;
    public String user_name;
    public String work_datetime;
    public Integer image_num;
    public String work_address;
    public String work_x;
    public String work_y;
    public String memo;
    public String status;
    public String approver;
    public String approval_time;
    /**
     * Serialization succeeds only if the list object assigned here is itself serializable, as
     * ArrayList is.
     */
    public List<String> photos; // 面签打卡 照片路径
}
