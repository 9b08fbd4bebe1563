/*
 * List item with an id, a parent_id link, a type code and a count, plus contact fields such as
 * email and mobile.
 */
package com.zalvevia.kaoqin.main.entity;

public class GroupsContactsItem {
    public int id;
    public int parent_id;
    public String itemTypeName;
    public String head_image;
    public String email;
    public int itemType;
    public int itemTypeCount;
    public String mobile;
}
