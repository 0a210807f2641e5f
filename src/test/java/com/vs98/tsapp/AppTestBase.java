package com.vs98.tsapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        cameras = CameraStandIn.start(0, new FileReader("stubs/cameras.json"));
        System.setProperty(Wire.PORT_PROPERTY, String.valueOf(cameras.getPort()));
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
        if (server != null) server.stop();
    }

    /** Saves a camera as the add form does and registers it with the device manager. */
    protected DevItem saveCamera(String id, String name, String user, String pass) throws Exception {
        DevItem camera = new DevItem();
        camera.setDevID(id);
        camera.setDevName(name);
        camera.setUser(user);
        camera.setPass(pass);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(camera);
        NetDevManager.getInstance().registerDevice(camera);
        return camera;
    }

    /** Saves the first camera of the data file and waits until it is online. */
    protected NetDevManager.DeviceNode onlineCamera() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        NetDevManager.DeviceNode node = NetDevManager.getInstance().findNode(CAM1);
        for (int i = 0; i < 100 && !node.isReady(); i++) {
            idle(100);
        }
        assertTrue("camera online", node.isReady());
        return node;
    }

    /** Starts the app at its launcher activity. */
    protected ActivityController<MainActivity> startApp() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        idle(200);
        return main;
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(200);
        return controller;
    }

    /** Lets the app's threads and the main looper run for about ms milliseconds. */
    protected static void idle(int ms) throws InterruptedException {
        for (int done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Idles until the condition holds, for at most ms milliseconds. */
    protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, int ms) throws Exception {
        for (int done = 0; done < ms; done += 50) {
            if (condition.call()) return true;
            idle(50);
        }
        return condition.call();
    }
}
