/*
 * Serializable post in the staff feed. It holds the author, content, an image array, comment and
 * praise counts, and the send time and location as Strings.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 员工圈(列表)
 */
public class WorkWeiBo implements Serializable {
    private static final long serialVersionUID = 2504972958494951822L;
    public int id;
    public int user_id;
    public String user_name;
    public String head_image;
    public String content;
    public String type;
    public int comment_count;
    public int praise_count;
    /**
     * The images array may be null. When set, its elements are serialized along with the post.
     */
    public String[] images;
    /**
     * has_praised is an int flag, not a boolean.
     */
    public int has_praised;
    public String send_time;
    public String work_address;
    public String work_x;
    public String work_y;
    public String device_type; // Android/iOS/Windwos
    public String send_range;
}
