/*
 * Builds a version 6 database by hand, with two cameras and one picture, then opens it through
 * DBHelper.getInstance and checks it comes back at version 7 with the old rows kept and the newer
 * fields filled. The @After method closes DBHelper after every test, failing ones included.
 */
package com.vs98.tsapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        DBHelper.close();
    }

    @Test
    public void versionSixDatabaseIsUpgradedWithItsCameras() throws Exception {
        // File and table names must match the ones DBHelper opens, or the upgrade would not see
        // these rows.
        SQLiteDatabase old = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_DevItem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " devID TEXT, devName TEXT, user TEXT, pass TEXT)");
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_Pcture (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " filePath TEXT, time INTEGER)");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass)"
                + " VALUES ('CAM1', 'hall', 'admin', 'p1'), ('CAM2', 'yard', 'guest', 'p2')");
        // 172800000 ms is two days of 86400000 ms each, matching the date of 2 asserted below.
        old.execSQL("INSERT INTO com_vs98_tsapp_db_Pcture (filePath, time) VALUES ('/pics/a.jpg', 172800000)");
        // The version number is what makes DBHelper run its upgrade to 7 on open.
        old.setVersion(6);
        old.close();

        DbManager db = DBHelper.getInstance(context);
        assertEquals(7, db.getDatabase().getVersion());
        // Sorted so that CAM1 is at index 0 and CAM2 at index 1.
        List<DevItem> cameras = db.selector(DevItem.class).orderBy("devID", false).findAll();
        assertEquals(2, cameras.size());
        assertEquals("CAM1", cameras.get(0).getDevID());
        assertEquals("hall", cameras.get(0).getDevName());
        assertEquals("admin", cameras.get(0).getUser());
        assertEquals("p2", cameras.get(1).getPass());
        // Upgraded rows get isAllow 1 and a time greater than zero in the fields absent from the
        // old table.
        assertEquals(1, cameras.get(1).isAllow);
        assertTrue(cameras.get(1).getTime() > 0);
        Pcture pic = db.findAll(Pcture.class).get(0);
        assertEquals(2, pic.date);
        // The upgraded picture gets a type of -1.
        assertEquals(-1, pic.type);
        // The separate picture database has the picture table from its first open
        assertTrue(DBPcture.getInstance(context).execQuery(
                "SELECT name FROM sqlite_master WHERE name = 'com_vs98_tsapp_db_Pcture'").moveToFirst());
    }
}
