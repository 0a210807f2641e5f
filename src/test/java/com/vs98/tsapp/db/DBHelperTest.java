package com.vs98.tsapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        DBHelper.close();
    }

    @Test
    public void cameraIsSavedFoundUpdatedAndDeleted() throws Exception {
        DbManager db = DBHelper.getInstance(context);
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.execQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : Arrays.asList("DevItem", "VideoModel", "WlanAccountBean", "custom_content", "Pcture", "Dev")) {
            assertTrue(t, tables.contains("com_vs98_tsapp_db_" + t));
        }

        DevItem item = new DevItem();                       // as ModifyDevActivity adds a camera
        item.setDevID("ABCD1234");
        item.setDevName("door");
        item.setUser("admin");
        item.setPass("pw123456");
        item.setTime(1500000000000L);
        db.saveOrUpdate(item);
        DevItem found = db.selector(DevItem.class).where("devID", "=", "ABCD1234").findFirst();
        assertEquals("door", found.getDevName());
        assertEquals(1500000000000L, found.getTime());
        assertEquals(1, found.isAllow);                     // a new camera may be opened
        assertFalse(found.isChecked());

        found.setDevName("gate");                           // as DeviceChecker marks it checked
        found.setChecked(true);
        found.setIsAllow(-1);
        db.saveOrUpdate(found);
        List<DevItem> all = db.findAll(DevItem.class);
        assertEquals(1, all.size());
        assertEquals("gate", all.get(0).getDevName());
        assertEquals(-1, all.get(0).isAllow);
        assertTrue(all.get(0).isChecked());

        db.deleteById(DevItem.class, all.get(0).getId());   // as DeviceAdapter deletes it
        assertNull(db.selector(DevItem.class).where("devID", "=", "ABCD1234").findFirst());
        assertTrue(db.findAll(DevItem.class).isEmpty());
    }

    @Test
    public void picturesAreListedByDayNewestFirst() throws Exception {
        DbManager db = DBHelper.getInstance(context);
        long day = 24 * 3600 * 1000L;
        for (long time : new long[]{10 * day + 5, 11 * day + 7, 10 * day + 9}) {
            Pcture pic = new Pcture();                      // as RemotePlayer.savePicture stores it
            pic.time = time;
            pic.FilePath = "/pics/" + time + ".jpg";
            pic.type = 1;
            pic.date = (int) (time / 1000 / 24 / 3600);
            db.save(pic);
        }
        List<Integer> dates = new ArrayList<>();            // BaseLocalMediaFragment.getDistinctDates
        try (Cursor c = db.execQuery("SELECT distinct date FROM com_vs98_tsapp_db_Pcture ORDER BY id DESC")) {
            while (c.moveToNext()) dates.add(c.getInt(c.getColumnIndex("date")));
        }
        assertEquals(Arrays.asList(10, 11), dates);
        List<Pcture> pictures = db.selector(Pcture.class).where("date", "=", 10).orderBy("id", true).findAll();
        assertEquals(2, pictures.size());                   // PictureDateAdapter, one day
        assertEquals("/pics/" + (10 * day + 9) + ".jpg", pictures.get(0).FilePath);
        assertEquals(Long.valueOf(10 * day + 5), pictures.get(1).time);

        db.delete(pictures.get(0));                         // a picture whose file is gone
        assertEquals(1, db.selector(Pcture.class).where("date", "=", 10).findAll().size());
    }

    @Test
    public void versionSixDatabaseIsUpgradedWithItsCameras() throws Exception {
        SQLiteDatabase old = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_DevItem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " devID TEXT, devName TEXT, user TEXT, pass TEXT)");
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_Pcture (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " filePath TEXT, time INTEGER)");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass)"
                + " VALUES ('CAM1', 'hall', 'admin', 'p1'), ('CAM2', 'yard', 'guest', 'p2')");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_Pcture (filePath, time) VALUES ('/pics/a.jpg', 172800000)");
        old.setVersion(6);
        old.close();

        DbManager db = DBHelper.getInstance(context);
        assertEquals(7, db.getDatabase().getVersion());
        List<DevItem> cameras = db.selector(DevItem.class).orderBy("devID", false).findAll();
        assertEquals(2, cameras.size());
        assertEquals("CAM1", cameras.get(0).getDevID());
        assertEquals("hall", cameras.get(0).getDevName());
        assertEquals("admin", cameras.get(0).getUser());
        assertEquals("p2", cameras.get(1).getPass());
        assertEquals(1, cameras.get(1).isAllow);
        assertTrue(cameras.get(1).getTime() > 0);
        Pcture pic = db.findAll(Pcture.class).get(0);
        assertEquals(2, pic.date);
        assertEquals(-1, pic.type);
    }
}
