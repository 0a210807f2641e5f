package com.vs98.tsapp.db;

import android.content.Context;
import android.widget.Toast;

import org.a.a_2;
import org.a.c_2;
import org.a.e.b;

/**
 * A separate database named MyDbVideo at version 1, apart from the DBHelper handle. Its table is
 * created on first open; on failure a toast is shown and the handle is still returned.
 */
public class DBVideo {

    private static a_2 db;

    public static a_2 getInstance(Context context) {

        if (db == null) {
            synchronized (DBVideo.class) {
                if (db == null) {
                    a_2.a config = new a_2.a();
                    config.a("MyDbVideo");
                    config.a(1);
                    db = c_2.a(config);
                    try {
                        db.d(VideoModel.class);
                    } catch (b e) {
                        Toast.makeText(context, "创建表失败！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

}
