/*
 * Serializable contact built on SortModel. It holds two mobile numbers plus selected_mobile, along
 * with the isAdded and addIndex selection state.
 */
package com.zalvevia.kaoqin.main.entity;

import com.zalvevia.kaoqin.main.view.sortlistview.SortModel;

import java.io.Serializable;

/**
 * 联系人
 */
public class WorkContacts extends SortModel implements Serializable {
    /**
     * Fields inherited from SortModel are serialized only if SortModel is itself Serializable.
     * Otherwise Java rebuilds them through SortModel's no-arg constructor.
     */
    private static final long serialVersionUID = 362180964133936208L;
    public String selected_mobile;
    public int id;
    public Integer user_id;
    public String user_name;
    public String head_image;
    public String mobile;
    public String mobile2;
    public boolean isAdded = false; // 是否以添加
    public int addIndex;// 添加成员序号
}
