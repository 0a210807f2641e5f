package com.vs98.tsapp.db;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.utils.a;
import com.blankj.utilcode.utils.m;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

import java.io.File;
import java.io.IOException;

import org.a.a_2;
import org.a.c_2;
import org.a.e.b;

/**
 * Holds one database handle shared by the whole process, opened on first use; close() clears it so
 * the next getInstance opens a new one.
 */
public class DBHelper {

    /**
     * Backup directory on external storage; it ends with a separator so file names can be appended
     * directly.
     */
    public static String DBdir = Environment.getExternalStorageDirectory().getPath() + File.separator + "tsapp" + File.separator + "xutils" + File.separator;
    public static String BACKUPDBNAME = a.a(MyAppLication.getAppContext()) + ".db";

    private static a_2 db;

    /**
     * Creation runs under the class lock, so only the first caller builds the handle. The context
     * argument is not used.
     */
    public static a_2 getInstance(Context context) {

        if (db == null) {
            synchronized (DBHelper.class) {
                if (db == null) {
                    a_2.a config = new a_2.a();
                    config.a(7);
                    config.a(new a_2.b() {
                        @Override
                        public void onDbOpened(a_2 db) {
                            // 开启WAL
                            db.b().enableWriteAheadLogging();
                        }
                    });
                    config.a(new a_2.c() {
                        @Override
                        public void onUpgrade(a_2 db, int oldVersion, int newVersion) {
                            // Each part of the upgrade to version 7 has its own try block. If one
                            // part fails, for example on a column that already exists, it is
                            // logged and the later parts still run.
                            if (oldVersion < 7) {
                                // 对存在的旧表,进行修改.
                                try {
                                    // Order matters. Any leftover tbDevItem is dropped so the
                                    // rename can take that name, the table is recreated for the
                                    // current DevItem fields, and then the old rows are copied
                                    // back.
                                    db.a("DROP TABLE IF EXISTS tbDevItem;");
                                    db.a("ALTER table com_vs98_tsapp_db_DevItem RENAME TO tbDevItem;");
                                    db.d(DevItem.class);
                                    // Old rows have no time column, so each copied row gets the
                                    // upgrade moment in milliseconds.
                                    db.a("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass, time)" +
                                            " select devID, devName, user, pass, " + System.currentTimeMillis() + " FROM tbDevItem");
                                } catch (b e) {
                                    e.printStackTrace();
                                }
                                //添加新列 pcture
                                try {
                                    db.a("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN date int DEFAULT 0;");
                                    // date is a whole day count since the epoch. For example, time
                                    // 172800000 ms / 1000 / 24 / 3600 = 2.
                                    db.a("UPDATE com_vs98_tsapp_db_pcture SET date = time / 1000 /24/ 3600;");
                                } catch (b e) {
                                    e.printStackTrace();
                                }
                                //添加新列 type
                                try {
                                    db.a("ALTER TABLE com_vs98_tsapp_db_Pcture ADD COLUMN type int DEFAULT -1;");
                                } catch (b e) {
                                    e.printStackTrace();
                                }
                                // 添加新列 isAllow 与 checked
                                try {
                                    db.a("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN isAllow int DEFAULT 1;");
                                    db.a("ALTER TABLE com_vs98_tsapp_db_DevItem ADD COLUMN checked boolean DEFAULT false;");
                                } catch (b e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    config.a(true);
                    db = c_2.a(config);
                    try {
                        // These tables are created on every first open, not only on upgrade. On
                        // failure a message is shown, but the handle is still returned.
                        db.d(DevItem.class);
                        db.d(VideoModel.class);
                        db.d(WlanAccountBean.class);
                        db.d(custom_content.class);
                        db.d(Pcture.class);
                        db.d(Dev.class);
                    } catch (Exception e) {
                        m.b(R.string.create_table_fail);
                        e.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

    /**
     * Setting the field to null makes the next getInstance reopen the database.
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
