/*
 * Before each test, starts the cameras of stubs/cameras.json on a free port, hands that port to
 * the app through a system property, grants the app's permissions and clears singletons left by
 * earlier tests. After each test, it drops the registered devices, stops the servers and closes
 * the database. Helpers let tests save and connect cameras, start screens, follow started intents
 * and pass time. idle alternates 50 ms steps of the main looper clock with real sleeps, so
 * Robolectric's looper and the app's own threads both progress, and waitFor polls a condition on
 * top of idle.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.util.SetsSp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;

import standin.CameraStandIn;
import standin.ServerStandIn;
import standin.Wire;

/** The app with the cameras of stubs/cameras.json running beside it, as the tests drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The cameras of stubs/cameras.json: an online PTZ camera, a panorama camera, a camera in AP mode. */
    protected static final String CAM1 = "VSTA000001ABCDE";
    protected static final String CAM2 = "VSTA000002FGHIJ";
    protected static final String CAM3 = "VSTA000003KLMNO";

    protected CameraStandIn cameras;
    /** The maker's and the push server's stand-in, once startServer ran. */
    protected ServerStandIn server;

    @Before
    public void startCameras() throws Exception {
        // Port 0 lets the server choose a port; the port it got is published through
        // Wire.PORT_PROPERTY.
        cameras = CameraStandIn.start(0, new FileReader("stubs/cameras.json"));
        System.setProperty(Wire.PORT_PROPERTY, String.valueOf(cameras.getPort()));
        // Granting MainActivity.permissions up front keeps permission requests from stopping the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
    }

    /**
     * Each test is a new start of the app: the preferences singleton reads this test's preferences, and no screen
     * of an earlier test listens to the device manager.
     */
    @Before
    public void freshStart() {
        SetsSp.instance = null;
        NetDevManager.getInstance().setResultListener(null);
        NetDevManager.getInstance().setMessageListener(null);
    }

    @After
    public void stopCameras() {
        // Syncing an empty list drops every registered camera before its server stops.
        NetDevManager.getInstance().syncDevices(new ArrayList<DevItem>());
        cameras.stop();
        DBHelper.close();
    }

    /** Starts the servers of stubs/server.json on a free port and points the app's requests at them. */
    protected ServerStandIn startServer() throws Exception {
        server = ServerStandIn.start(0, new FileReader("stubs/server.json"));
        System.setProperty(ServerStandIn.PORT_PROPERTY, String.valueOf(server.getPort()));
        return server;
    }

    @After
    public void stopServer() {
        // Only tests that called startServer have a server to stop.
        if (server != null) server.stop();
    }

    /** The app's click sounds (snapshot, record start and stop), as the device's media player would find them. */
    protected static void registerAppSounds() {
        Context app = RuntimeEnvironment.getApplication();
        for (int raw : new int[] {R.raw.camera_click, R.raw.cam_start, R.raw.cam_stop}) {
            // MediaInfo gives each sound a 100 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    Uri.parse("android.resource://" + app.getPackageName() + "/" + raw)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /** Saves a camera as the add form does and registers it with the device manager. */
    protected DevItem saveCamera(String id, String name, String user, String pass) throws Exception {
        DevItem camera = new DevItem();
        camera.setDevID(id);
        camera.setDevName(name);
        camera.setUser(user);
        camera.setPass(pass);
        // The database and the device manager each get the same DevItem.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(camera);
        NetDevManager.getInstance().registerDevice(camera);
        return camera;
    }

    /** Saves the first camera of the data file and waits until it is online. */
    protected NetDevManager.DeviceNode onlineCamera() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        NetDevManager.DeviceNode node = NetDevManager.getInstance().findNode(CAM1);
        // Waits up to 10 s for isReady; otherwise the assertion fails with the message camera
        // online.
        assertTrue("camera online", waitFor(node::isReady, 10000));
        return node;
    }

    /** Starts the app at its launcher activity. */
    protected ActivityController<MainActivity> startApp() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        idle(200);
        return main;
    }

    /** Opens a screen of the camera menu for the first camera, with the extra the menu passes. */
    protected static <T extends Activity> T open(Class<T> cls) throws Exception {
        T screen = Robolectric.buildActivity(cls, new Intent().putExtra("devID", CAM1)).setup().get();
        idle(200);
        return screen;
    }

    /** Opens an item of the main screen's "+" popup. */
    protected static void addMenu(Activity main, int item) {
        main.findViewById(R.id.iv_right_titleadd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the toast the user is shown. */
    protected static void assertToast(int id) throws Exception {
        // The wait's result is ignored; the assertEquals after it reports both texts if the toast
        // never came.
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so successive calls return
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        // The class comes from the intent's component and is cast to whatever T the caller
        // expects.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(200);
        return controller;
    }

    /** Lets the app's threads and the main looper run for about ms milliseconds. */
    protected static void idle(int ms) throws InterruptedException {
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time. ms is rounded
        // up to a multiple of 50, so idle(120) runs three rounds, 150 ms.
        for (int done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Idles until the condition holds, for at most ms milliseconds. */
    protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, int ms) throws Exception {
        // Checks, then idles 50 ms, until ms has passed, then checks one last time: waitFor(c,
        // 2000) checks up to 41 times.
        for (int done = 0; done < ms; done += 50) {
            if (condition.call()) return true;
            idle(50);
        }
        return condition.call();
    }
}
