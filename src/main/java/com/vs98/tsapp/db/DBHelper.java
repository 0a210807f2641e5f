/*
 * Opens and shares one xUtils database for the app, creating the tables for its six entity classes
 * on first use and migrating older schemas when the stored version is below 7. getInstance builds
 * the handle lazily under a class lock and publishes it only after table creation. close releases
 * the handle, so the next getInstance call reopens the file. DBdir and BACKUPDBNAME name the
 * external folder and file that the menu screen's backup copies the database into.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

import java.io.File;
import java.io.IOException;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.ex.DbException;

public class DBHelper {

    /**
     * Built once at class load from external storage, so this is a fixed path ending in
     * tsapp/xutils/ with a trailing separator, and callers append a file name directly.
     */
    public static String DBdir = Environment.getExternalStorageDirectory().getPath() + File.separator + "tsapp" + File.separator + "xutils" + File.separator;
    /**
     * Evaluated when the class is first touched, so the application context must already be
     * available by then.
     */
    public static String BACKUPDBNAME = AppUtils.getAppName(MyAppLication.getAppContext()) + ".db";

    /**
     * Volatile so the null test outside the lock sees a fully built handle.
     */
    private static volatile DbManager db;

    public static DbManager getInstance(Context context) {

        if (db == null) {
            synchronized (DBHelper.class) {
                if (db == null) {
                    DbManager.DaoConfig config = new DbManager.DaoConfig();
                    // No database name is set here, so the library's default name applies; raising
                    // this number is what triggers the upgrade listener below.
                    config.setDbVersion(7);
                    config.setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    });
                    config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // A single catch-up branch for every older version; each of the four
                            // blocks below has its own try, so a failing step is logged and the
                            // later steps still run.
                            if (oldVersion < 7) {
                                // 对存在的旧表,进行修改.
                                try {
                                    // Dropping first clears any copy left by an earlier migration,
                                    // so the rename on the next line does not collide.
                                    db.execNonQuery("DROP TABLE IF EXISTS tbDevItem;");
                                    db.execNonQuery("ALTER table com_vs98_tsapp_db_DevItem RENAME TO tbDevItem;");
                                    // Recreates the entity table with the current column set after
                                    // the old one was moved aside.
                                    db.getTable(DevItem.class);
                                    // Copies the four kept columns back and stamps every row with
                                    // the upgrade moment in milliseconds, because the old table
                                    // holds no time value; tbDevItem itself is left in place.
                                    db.execNonQuery("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass, time)" +
                                            " select devID, devName, user, pass, " + System.currentTimeMillis() + " FROM tbDevItem");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //添加新列 pcture
                                try {
                                    db.execNonQuery("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN date int DEFAULT 0;");
                                    // Turns the millisecond timestamp into whole days since the
                                    // epoch, for example 172800000 / 1000 / 24 / 3600 = 2; SQLite
                                    // matches table names without regard to case, so the lowercase
                                    // name reaches the same table.
                                    db.execNonQuery("UPDATE com_vs98_tsapp_db_pcture SET date = time / 1000 /24/ 3600;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //添加新列 type
                                try {
                                    // Rows that existed before the column get -1.
                                    db.execNonQuery("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN type int DEFAULT -1;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // 添加新列 isAllow 与 checked
                                try {
                                    // Existing devices get isAllow 1, the value the device list
                                    // requires before it opens a stream, so they stay usable after
                                    // the upgrade.
                                    db.execNonQuery("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN isAllow int DEFAULT 1;");
                                    db.execNonQuery("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN checked boolean DEFAULT false;");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    config.setAllowTransaction(true);
                    // Other threads see the handle only once its tables exist.
                    DbManager db = x.getDb(config);
                    try {
                        // Creates each table if absent; a failure shows a toast, but the handle is
                        // still published below.
                        db.getTable(DevItem.class);
                        db.getTable(VideoModel.class);
                        db.getTable(WlanAccountBean.class);
                        db.getTable(custom_content.class);
                        db.getTable(Pcture.class);
                        db.getTable(Dev.class);
                    } catch (Exception e) {
                        ToastUtils.showLongToastSafe(R.string.create_table_fail);
                        e.printStackTrace();
                    }
                    DBHelper.db = db;
                }
            }
        }
        return db;
    }

    /**
     * Must follow a getInstance call, since db is dereferenced directly; clearing the field makes
     * the next getInstance open a fresh handle.
     */
    public static void close() {
        try {
            db.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        db = null;
    }
}
