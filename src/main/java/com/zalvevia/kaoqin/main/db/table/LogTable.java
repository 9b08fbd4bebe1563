/*
 * Holds the table name and the CREATE TABLE statement for the operation log table, which has four
 * VARCHAR(100) columns.
 */
package com.zalvevia.kaoqin.main.db.table;

/**
 * 日志查询
 */
public class LogTable {
    public static final String TABLE_NAME = "operation";
    /**
     * IF NOT EXISTS lets this statement run again without failing when the table already exists.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ( operate_module            VARCHAR(100), content                   VARCHAR(100), operate_time              VARCHAR(100), date                      VARCHAR(100))";
}
