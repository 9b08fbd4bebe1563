/*
 * Serializable department tree node. parent_id links the nodes, and each node holds a current and
 * an original organ name plus an int type.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

/**
 * 部门树
 */
public class WorkGroups implements Serializable {
    public int id;
    public int parent_id;
    public String organ_name;
    public String origin_organ_name;
    public int type;
}
