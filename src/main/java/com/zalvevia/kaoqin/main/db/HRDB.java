/*
 * Keeps one shared writable SQLite connection to the operation table, opened through HRDBHelper.
 * It offers insert, query and delete of logged operations, keyed by date. The connection lives in
 * static fields; close releases it and clears the instance, so the next getInstance opens a new
 * one.
 */
package com.zalvevia.kaoqin.main.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvevia.kaoqin.main.entity.WorkLog;
import com.zalvevia.kaoqin.main.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class HRDB {

    public static final String TAG = HRDB.class.getSimpleName();
    private static HRDBHelper mOpenHelper = null;
    private static HRDB instance = null;
    private static SQLiteDatabase database = null;

    /**
     * Opens the database at once, so getInstance fails right away if the file cannot be opened for
     * writing.
     */
    private HRDB(Context context){
        mOpenHelper = new HRDBHelper(context);
        database = mOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads cannot both build an instance; only the context of the first
     * call is used.
     */
    public static synchronized HRDB getInstance(Context context){
        if(instance==null){
            instance = new HRDB(context);
        }
        return instance;
    }

    /**
     * A reference kept from before close points at a closed database, so callers should fetch a
     * new one with getInstance.
     */
    public void close(){
        if(instance!=null){
            database.close();
            mOpenHelper.close();
            instance = null;
        }
    }

    /**
     * All values are stored as text, and date is the only key used to read or delete rows: both
     * take the rows of that date and every earlier one ("yyyy-MM-dd" sorts as text).
     */
    public void insertData(String module,String content,String operate_time,String date){

        String INSERT = "INSERT INTO operation (operate_module,content,operate_time,date) VALUES (?,?,?,?)";

        // The values are bound as arguments, so quotes in content need no escaping.
        database.execSQL(INSERT, new Object[]{module,content,operate_time,date});
    }

    // returns null when no row is of that date or earlier
    public List<WorkLog> queryData(String date) {
        List<WorkLog> list = null;

        String QUERY = "SELECT * FROM operation WHERE date <= ?";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(QUERY,new String[]{date});
            // An empty result leaves list null rather than an empty list. A failure part-way
            // through returns the rows read so far.
            if(cursor != null && cursor.getCount()>0){
                list = new ArrayList<>();
                while (cursor.moveToNext()){
                    // CursorUtil maps the current row to a WorkLog.
                    WorkLog workLog = (WorkLog) CursorUtil.getObject(cursor,WorkLog.class);
                    list.add(workLog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public void deleteData(String date){

        String DELETE = "DELETE FROM operation WHERE date <= ?";

        // No row count is returned, and a date that matches nothing is not an error.
        database.execSQL(DELETE, new Object[]{date});
    }
}
