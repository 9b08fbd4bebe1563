/*
 * Pairs an approval status label with its int id.
 */
package com.zalvevia.kaoqin.main.entity;

/**
 * 审批状态
 */
public class WorkApproveStatus {
    public String statusName;
    public int statusId;
}
