/*
 * Robolectric tests of NetDevManager against the camera that CameraStandIn serves from CAMERAS,
 * its port published in the Wire.PORT_PROPERTY system property before the manager is fetched. The
 * listeners set in setUp collect the ids reported ok and queue each message's type and body, and
 * connect and reply block on those lists through waitFor. Each request is answered under its type
 * plus one, and reply removes what it returns, so a repeated request reads a fresh answer.
 */
package com.vs98.tsapp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager.DeviceNode;
import com.vs98.tsapp.manager.tutk.CppStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CameraStandIn;
import standin.Wire;

@RunWith(RobolectricTestRunner.class)
public class NetDevManagerTest {
    /**
     * The tests expect these values back: the version from getCapacity, 480 from the first
     * time-zone read, and hasPtz and hasAudioOut true.
     */
    private static final String CAMERAS = "["
            + "{'uid':'TEST01','user':'admin','password':'secret','devType':1,'ptz':1,'audioIn':1,"
            + "'audioOut':1,'version':'20230615101500','timeZone':480}]";

    private CameraStandIn cameras;
    private NetDevManager manager;
    /**
     * Only ids with an ok result land here, so a failed connect surfaces as the timeout in
     * waitFor.
     */
    private final List<String> online = new CopyOnWriteArrayList<>();
    /**
     * Entries are {type, body}; the device id is dropped, so replies are matched by type alone.
     */
    private final List<Object[]> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cameras = CameraStandIn.start(0, new StringReader(CAMERAS));
        System.setProperty(Wire.PORT_PROPERTY, String.valueOf(cameras.getPort()));
        manager = NetDevManager.getInstance();
        manager.setResultListener(new NetDevManager.ResultListener() {
            @Override
            public void onError(String devId, String from, int code) {
            }

            @Override
            public void onOperationResult(String devId, boolean ok) {
                if (ok) {
                    online.add(devId);
                }
            }
        });
        manager.setMessageListener(new NetDevManager.MessageListener() {
            @Override
            public void onMessage(String devId, int type, byte[] body) {
                messages.add(new Object[] {type, body});
            }
        });
    }

    @After
    public void tearDown() {
        manager.syncDevices(new ArrayList<DevItem>());
        cameras.stop();
    }

    private static DevItem item(String uid, String user, String pass) {
        DevItem item = new DevItem();
        item.setDevID(uid);
        item.setUser(user);
        item.setPass(pass);
        return item;
    }

    /**
     * Polls every 20 ms for up to 15 s; idling the main looper on each round runs the work posted
     * to it, which Robolectric otherwise leaves queued.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private DeviceNode connect() throws Exception {
        DeviceNode node = manager.registerDevice(item("TEST01", "admin", "secret"));
        waitFor(() -> online.contains("TEST01"));
        return node;
    }

    /**
     * Removes the first matching message, so the second 929 read in timeZoneSetIsSeenInTheNextGet
     * gets -300, not the earlier 480.
     */
    private byte[] reply(int type) throws Exception {
        waitFor(() -> {
            for (Object[] m : messages) {
                if ((int) m[0] == type) {
                    return true;
                }
            }
            return false;
        });
        for (Object[] m : messages) {
            if ((int) m[0] == type) {
                messages.remove(m);
                return (byte[]) m[1];
            }
        }
        return null;
    }

    @Test
    public void registeredCameraComesOnlineWithItsCapacity() throws Exception {
        DeviceNode node = connect();
        assertTrue(node.isOnline());
        assertEquals("20230615101500", node.getCapacity().getVersion());
        assertTrue(node.hasPtz() && node.hasAudioOut());
        assertFalse(node.isPanoramaDevice());
    }

    @Test
    public void timeZoneSetIsSeenInTheNextGet() throws Exception {
        connect();
        // The 929 answer is parsed as SMsgAVIoctrlTimeZone; only this first sendCommand result is
        // asserted.
        assertTrue(manager.sendCommand("TEST01", 928, null));
        assertEquals(480, CppStruct.fromBuffer(reply(929), CppStruct.SMsgAVIoctrlTimeZone.class).nTimeZone);
        CppStruct.SMsgAVIoctrlSetDeviceTimeReq req = new CppStruct.SMsgAVIoctrlSetDeviceTimeReq();
        req.year = 2024;
        req.month = 5;
        req.day = 1;
        req.nGMTOffset = -300;
        // After the 2071 answer, the next read must give the nGMTOffset just sent, -300, instead
        // of 480.
        manager.sendControl("TEST01", 2070, CppStruct.toBuffer(req));
        reply(2071);
        manager.sendCommand("TEST01", 928, null);
        assertEquals(-300, CppStruct.fromBuffer(reply(929), CppStruct.SMsgAVIoctrlTimeZone.class).nTimeZone);
    }

    @Test
    public void openStreamDeliversVideoFromAnIFrame() throws Exception {
        connect();
        final List<Integer> keys = new CopyOnWriteArrayList<>();
        final List<Integer> params = new CopyOnWriteArrayList<>();
        final int[] audio = new int[1];
        assertTrue(manager.openAVStream("TEST01", 0, new NetDevManager.StreamListener() {
            @Override
            public void onVideoParams(int t, int codec, int rate, int channels, int bits) {
                // Video (t 0) records its codec and anything else records t itself, so one list
                // serves both checks below.
                params.add(t == 0 ? codec : t);
            }

            @Override
            public void onFrame(byte[] buff, int size, int t, int flags, long timestamp) {
                if (t == 0) {
                    keys.add(flags);
                } else {
                    audio[0]++;
                }
            }
        }, null));
        waitFor(() -> keys.size() >= 12 && audio[0] > 0);
        manager.closeAVStream("TEST01");
        // The first video frame must carry flags 1, another among the next eleven must too, and
        // some frame must carry 0.
        assertEquals(1, (int) keys.get(0));
        assertTrue(keys.subList(1, 12).contains(1) && keys.contains(0));
        assertTrue(params.contains(28) && params.contains(983042)); // H.264, G.711 A-law
    }

    @Test
    public void setRepliesAreForwardedAndNodesCanBeRemoved() throws Exception {
        DeviceNode node = connect();
        CppStruct.SMsgAVIoctrlGetEnvironmentResp env = new CppStruct.SMsgAVIoctrlGetEnvironmentResp();
        env.TwolightMode = 2;
        manager.sendControl(node, 864, CppStruct.toBuffer(env));
        reply(865);
        // 520 bytes: an 8-byte head plus 64 points of 8 bytes each; only width and the first
        // point's x are non-zero.
        byte[] rect = new byte[8 + 64 * 8];
        rect[0] = 100; // width 100
        rect[8] = 7; // first point x 7
        manager.sendControl(node, 2214, rect);
        reply(2215);
        final CppStruct.Point[][] points = new CppStruct.Point[1][];
        // points[0] stays null until the callback runs, and must then hold the x of 7 sent above.
        manager.getEnclosureData(node, (resp, p) -> points[0] = p);
        waitFor(() -> points[0] != null);
        assertEquals(7, points[0][0].x);
        manager.sendCommand(node, 866, null);
        assertEquals(2, CppStruct.fromBuffer(reply(867), CppStruct.SMsgAVIoctrlGetEnvironmentResp.class).TwolightMode);

        manager.removeDevice(node);
        assertNull(manager.findNode("TEST01"));
    }

    @Test
    public void aCameraWithNoCapacityYetIsNoPanoramaCamera() {
        // TEST09 is not in CAMERAS and nothing is awaited, so the check runs right after
        // registerDevice, before any capacity could be read.
        assertFalse(manager.registerDevice(item("TEST09", "admin", "secret")).isPanoramaCamera());
    }
}
