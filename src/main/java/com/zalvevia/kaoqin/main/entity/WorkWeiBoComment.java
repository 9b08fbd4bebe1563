/*
 * Comment on a post, linked by dynamic_id, with author fields and a reply user id and name.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 员工圈评论
 */
public class WorkWeiBoComment {
    public int id;
    public int user_id;
    public int dynamic_id;
    public int reply_user_id;
    public String content;
    public String user_name;
    public String head_image;
    public String comment_time;
    public String reply_user_name;
}
