/*
 * Keeps a separate database named MyDbPcture, version 1, that holds only the Pcture table, opened
 * lazily once per process under a class lock. The context is used only to show a toast when
 * creating the table fails, and the handle is returned even then.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.widget.Toast;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.ex.DbException;

public class DBPcture {

    private static DbManager db;

    public static DbManager getInstance(Context context) {

        if (db == null) {
            synchronized (DBPcture.class) {
                if (db == null) {
                    DbManager.DaoConfig config = new DbManager.DaoConfig();
                    config.setDbName("MyDbPcture");
                    config.setDbVersion(1);
                    db = x.getDb(config);
                    try {
                        db.getTable(Pcture.class);
                    } catch (DbException e) {
                        Toast.makeText(context, "创建表失败！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

}
