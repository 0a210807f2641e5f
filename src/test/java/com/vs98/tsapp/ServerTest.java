/*
 * Checks the app against the server started by startServer, whose received requests and served
 * data the tests read and change through the server field. One test saves a camera the server
 * refuses and follows that verdict into the saved row, the main list's row text and the click on
 * it; another accepts an offered app update, checks the downloaded file and then lowers the served
 * version to get the no-update toast; the last builds an UpdateManager on a thread without a
 * Looper and records its listener calls through a dynamic proxy. Each waits on background work
 * with waitFor and a timeout in milliseconds.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** The maker's servers: the device check, the app update and the firmware update check. */
public class ServerTest extends AppTestBase {
    @Test
    public void aCameraTheServerDoesNotAllowShowsInfoErrorAndDoesNotOpen() throws Exception {
        startServer();
        saveCamera(CAM2, "Garden", "admin", "admin");
        // The server's verdict ends up in the saved row; -1 is the value expected for a camera it
        // refuses.
        assertTrue(waitFor(() -> DBHelper.getInstance(RuntimeEnvironment.getApplication()).selector(DevItem.class)
                .where("devID", "=", CAM2).findFirst().isAllow == -1, 5000));
        // The exact request the server recorded: method, path with the oem query, and a JSON body
        // listing the one camera id.
        assertTrue(server.received.contains("POST /reg/api/check?oem=1 {\"cloudid\":[\"" + CAM2 + "\"]}"));

        MainActivity main = startApp().get();
        // Waits for the device node to be ready so the row is read in its final state.
        assertTrue(waitFor(() -> NetDevManager.getInstance().findNode(CAM2).isReady(), 10000));
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Builds row 0 straight from the adapter instead of reading laid-out children; the one
        // saved camera is at position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.main_infoError), ((TextView) row.findViewById(R.id.tv_min)).getText());
        row.findViewById(R.id.item_left).performClick();
        idle(100);
        // Opening a refused camera shows the failed toast and starts no activity.
        assertEquals(main.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewerAppIsOfferedAndDownloadedTheSameVersionIsNot() throws Exception {
        Locale.setDefault(Locale.CHINA);
        // External storage must be mounted; the downloaded file is read back below from its root
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer();
        final MainActivity main = startApp().get();
        // The expected dialog title is built from the same format string with "1.1", so the check
        // does not depend on the translation.
        final String offer = main.getString(R.string.app_update_new, "1.1");
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved as vscloud_update.apk must equal target/resources.ap_ byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/resources.ap_")), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "vscloud_update.apk").toPath()));

        // With the served version code lowered to 1, the check from settings finds no newer app.
        server.data.app.verCode = 1;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update).performClick();
        // The latest dialog may still be the update offer closed above, hence the isShowing test;
        // a showing dialog is accepted so the check goes on.
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileData.isShowing()) {
            mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(waitFor(() -> settings.getString(R.string.app_update_none)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void anUpdateManagerMadeOffTheMainThreadChecksTwiceAndDownloadsAgainAfterACancel() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer();
        startApp();
        // Listener calls come from other threads while the test reads the list, so a copy-on-write
        // list is used.
        final List<String> heard = new CopyOnWriteArrayList<>();
        // Each listener call is recorded as its method name plus the first argument, e.g.
        // onCheckFinished(true) becomes "onCheckFinishedtrue"; a call without arguments records
        // the name alone.
        final UpdateManager.UpdateListener listener = (UpdateManager.UpdateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {UpdateManager.UpdateListener.class},
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : args[0])));
        final UpdateManager[] manager = new UpdateManager[1];
        // A new Thread has no Looper, so the manager is built off the main thread and without a
        // Looper of its own.
        Thread worker = new Thread(() -> manager[0] = new UpdateManager(RuntimeEnvironment.getApplication(), null, listener));
        worker.setDaemon(true);
        worker.start();
        // Daemon plus a bounded join keep a hung constructor from blocking the run; a timeout
        // shows as a null manager below.
        worker.join(2000);
        assertNotNull(manager[0]);
        manager[0].checkServerVersion();
        assertTrue(waitFor(() -> heard.contains("onCheckFinishedtrue"), 5000));
        manager[0].checkServerVersion();
        // indexOf differs from lastIndexOf only once the entry is in the list at least twice, i.e.
        // the second check also finished.
        assertTrue(waitFor(() -> heard.indexOf("onCheckFinishedtrue") != heard.lastIndexOf("onCheckFinishedtrue"), 5000));
        // A download started after a cancel must still report success.
        manager[0].cancelDownload();
        manager[0].downloadApk();
        assertTrue(waitFor(() -> heard.contains("onDownloadFinishedtrue"), 5000));
    }
}
