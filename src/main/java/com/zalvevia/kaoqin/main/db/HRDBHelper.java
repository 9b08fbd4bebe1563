/*
 * SQLiteOpenHelper for the app's database, named zalvevia_db unless another name is given, at
 * schema version 1. It creates the single operation table with four text columns, and when the
 * version rises it drops that table.
 */
package com.zalvevia.kaoqin.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvevia.kaoqin.common.utils.LogUtil;

public class HRDBHelper extends SQLiteOpenHelper {
    private final static int DATABASE_VERSION = 1;
    private final static int DATABASE_BUSINESS_VERSION = 1;
    private static final String TAG = HRDBHelper.class.getSimpleName();
    private final static String DATABASE_NAME = "zalvevia_db";

    /**
     * Every other constructor ends here; a null factory means the default cursors are used.
     */
    public HRDBHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version)
    {
        super(context,name,factory,version);
    }
    /**
     * Opens a database under another name at the business version.
     */
    public HRDBHelper(Context context,String name){
        this(context,name,DATABASE_BUSINESS_VERSION);
    }
    public HRDBHelper(Context context)
    {
        this(context,DATABASE_NAME,DATABASE_BUSINESS_VERSION);
    }
    /**
     * Passing a version above the one stored in the file makes SQLiteOpenHelper call onUpgrade
     * when the database is opened.
     */
    public HRDBHelper(Context context,int business_version){
        this(context,DATABASE_NAME,null,business_version);
    }
    public HRDBHelper(Context context, String name, int business_version) {
        this(context,name,null,business_version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.showLog(TAG, "Create Database.");
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE IF NOT EXISTS operation (");
        createTable.append(" operate_module            VARCHAR(100),");
        createTable.append(" content                   VARCHAR(100),");
        createTable.append(" operate_time              VARCHAR(100),");
        createTable.append(" date                      VARCHAR(100))");

        db.execSQL(createTable.toString());
    }
    @Override
    public synchronized void close(){
        LogUtil.showLog(TAG, "Close Database.");
        super.close();
    }
    @Override
    public void onOpen(SQLiteDatabase db){
        LogUtil.showLog(TAG, "Open Database.");
        super.onOpen(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.showLog(TAG, "Upgrade Database.");
        dropAllTables(db);
    }

    private void dropAllTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS operation");
    }
}
