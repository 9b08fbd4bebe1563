/*
 * Serializable leave request with private fields and a plain getter and setter for each of its
 * thirteen fields. No setter checks or copies its input. The ids are boxed Integers that stay null
 * until set, and the times, duration and flags are Strings.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 请假
 */
public class WorkLeave implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized leave objects loadable after compatible
     * changes. Altering it breaks deserialization of those objects.
     */
    private static final long serialVersionUID = -4855473790939733943L;
    private Integer id;
    private String user_name;
    private String approval_name;
    private Integer user_id;
    private String approval_idea;
    private String approval_status;
    /**
     * begin_time and end_time are free-form Strings. Nothing here checks their format or that the
     * end comes after the begin.
     */
    private String begin_time;
    private String end_time;
    private Integer type_id;
    /**
     * The duration is stored as text, so arithmetic needs parsing by the reader.
     */
    private String time_length;
    private String cause;
    private String leave_name;
    /**
     * is_upload is a String flag, not a boolean.
     */
    private String is_upload;

    /**
     * Returns null when no id has been set, because the field is a boxed Integer. Unboxing that
     * null to int would throw a NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getApproval_name() {
        return approval_name;
    }

    public void setApproval_name(String approval_name) {
        this.approval_name = approval_name;
    }

    public String getApproval_idea() {
        return approval_idea;
    }

    public void setApproval_idea(String approval_idea) {
        this.approval_idea = approval_idea;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }

    /**
     * May return null for the same boxed-Integer reason as getId.
     */
    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * The type id may also be null. Compare it with equals or check for null before unboxing.
     */
    public Integer getType_id() {
        return type_id;
    }

    public void setType_id(Integer type_id) {
        this.type_id = type_id;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getIs_upload() {
        return is_upload;
    }

    public void setIs_upload(String is_upload) {
        this.is_upload = is_upload;
    }

    public String getLeave_name() {
        return leave_name;
    }

    public void setLeave_name(String leave_name) {
        this.leave_name = leave_name;
    }
}
