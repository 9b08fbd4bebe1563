/*
 * Carries the single sortLetters value for a sortable list entry.
 */
package com.zalvevia.kaoqin.main.view.sortlistview;

public class SortModel {

    public String sortLetters;  //显示数据拼音的首字母

}
