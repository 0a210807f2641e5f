/*
 * Reads device records from an SQLite file on disk in read-only mode. If the backup database
 * exists under DBHelper.DBdir, the constructor deletes xUtils.db and opens the backup; otherwise
 * it opens xUtils.db. getDevItems then maps each row of the com_vs98_tsapp_db_DevItem table to a
 * DevItem.
 */
package com.vs98.tsapp.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DevDatabase {
    private SQLiteDatabase db;

    public DevDatabase() {
        if (null == db) {
            if (new File(DBHelper.DBdir + DBHelper.BACKUPDBNAME).exists()) {// 判断是否存在备份数据库
                // xUtils.db is handed to FileUtils.deleteFile only when the backup exists, and before the backup is
                // opened.
                com.blankj.utilcode.utils.FileUtils.deleteFile(DBHelper.DBdir+"xUtils.db");// 删除 xUtils.db 数据库文件
                // openDatabase throws if the file cannot be opened, so a successfully constructed
                // instance holds an open handle.
                db = SQLiteDatabase.openDatabase(DBHelper.DBdir + DBHelper.BACKUPDBNAME, null,SQLiteDatabase.OPEN_READONLY);

            } else {
                db = SQLiteDatabase.openDatabase(DBHelper.DBdir
                        + "xUtils.db", null, SQLiteDatabase.OPEN_READONLY);
            }
        }
    }

    public List<DevItem> getDevItems() {
        List<DevItem> items = new ArrayList<DevItem>();
        // When no database is open, the result is an empty list.
        if (null == db)
            return items;
        String sql = "select * from 'com_vs98_tsapp_db_DevItem'";
        Cursor cursor;
        try {
            // A failing query, such as one against a missing table, throws SQLiteException, and
            // the method returns the rows gathered so far, which here is none.
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                DevItem item = new DevItem();
                item.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndexOrThrow("id"))));
                item.setDevID(cursor.getString(cursor
                        .getColumnIndexOrThrow("devID")));
                item.setDevName(cursor.getString(cursor
                        .getColumnIndexOrThrow("devName")));
                // Every column is read as text and parsed. checked becomes true only for the text
                // "true", ignoring case, so a stored 1 becomes false.
                item.setChecked(Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndexOrThrow("checked"))));
                item.setTime(Long.parseLong(cursor.getString(cursor
                        .getColumnIndexOrThrow("time"))));
                item.setUser(cursor.getString(cursor
                        .getColumnIndexOrThrow("user")));
                item.setPass(cursor.getString(cursor
                        .getColumnIndexOrThrow("pass")));
                // A non-numeric id, time or isAllow value throws NumberFormatException, which the
                // catch below does not handle.
                item.setIsAllow(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndexOrThrow("isAllow"))));
                items.add(item);
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        return items;

    }

}
