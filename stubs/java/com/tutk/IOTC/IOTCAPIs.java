// Stand-in for the P2P SDK's IOTC session layer (ThroughTek IOTCAPIs, a JNI library). A session
// is a loopback connection to the camera stand-in (standin.CameraStandIn) found by UID; the
// numbers returned are the SDK's codes: -10 unlicensed (unknown) UID, -90 device offline.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Wire;

public class IOTCAPIs {
    static final int IOTC_ER_INVALID_SID = -14;
    static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    static final int IOTC_ER_DEVICE_OFFLINE = -90;

    private static final AtomicInteger nextSid = new AtomicInteger();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<Integer, Socket> connecting = new ConcurrentHashMap<>();
    private static int lanTimeoutMs = 2500;

    static class Session {
        final Socket control;
        final int token;
        final Set<Integer> channels = new HashSet<>();
        volatile boolean alive = true;

        Session(Socket control, int token) {
            this.control = control;
            this.token = token;
        }
    }

    static Session session(int sid) {
        Session s = sessions.get(sid);
        return (s != null && s.alive) ? s : null;
    }

    /**
     * Ignored here; in the SDK it sets how long a silent session lasts before it counts as closed.
     */
    public static void IOTC_Setup_Session_Alive_Timeout(int seconds) {
    }

    /**
     * udpPort is ignored and 0 always comes back; the SDK binds the given UDP port, or a random
     * one for 0.
     */
    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static int IOTC_DeInitialize() {
        for (Integer sid : sessions.keySet()) {
            IOTC_Session_Close(sid);
        }
        return 0;
    }

    /**
     * Ignored here, so a connect waits only for lanTimeoutMs; the SDK uses this value to limit its
     * P2P attempts.
     */
    public static void IOTC_Setup_P2PConnection_Timeout(int ms) {
    }

    public static void IOTC_Setup_LANConnection_Timeout(int ms) {
        lanTimeoutMs = ms;
    }

    public static int IOTC_Get_SessionID() {
        return nextSid.getAndIncrement();
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        Socket socket;
        try {
            socket = Wire.connect(lanTimeoutMs);
        } catch (IOException e) {
            return IOTC_ER_DEVICE_OFFLINE; // 没有摄像机在运行
        }
        connecting.put(sid, socket);
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("SESSION");
            out.writeUTF(uid);
            out.flush();
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            int token = in.readInt();
            if (token < 0) {
                socket.close();
                return token;
            }
            final Session session = new Session(socket, token);
            sessions.put(sid, session);
            // 摄像机关闭连接即会话结束
            Thread watcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (in.read() >= 0) {
                        }
                    } catch (IOException ignore) {
                    }
                    session.alive = false;
                }
            }, "IOTC session " + sid);
            watcher.setDaemon(true);
            watcher.start();
            return sid;
        } catch (IOException e) {
            close(socket);
            return IOTC_ER_DEVICE_OFFLINE;
        } finally {
            connecting.remove(sid);
        }
    }

    public static void IOTC_Connect_Stop() {
        for (Socket s : connecting.values()) {
            close(s);
        }
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        Socket s = connecting.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        close(s);
        return 0;
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!s.alive) {
            return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
        }
        byte[] ip = s.control.getInetAddress().getHostAddress().getBytes();
        info.Mode = 2; // LAN
        System.arraycopy(ip, 0, info.RemoteIP, 0, Math.min(ip.length, info.RemoteIP.length));
        System.arraycopy(ip, 0, info.RemoteWANIP, 0, Math.min(ip.length, info.RemoteWANIP.length));
        info.RemotePort = s.control.getPort();
        info.RemoteWANPort = s.control.getPort();
        return 0;
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!s.alive) {
            return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
        }
        // Only Mode is filled here; the SDK also fills in the remote address and port.
        info.Mode = 2;
        return 0;
    }

    public static void IOTC_Session_Close(int sid) {
        Session s = sessions.remove(sid);
        if (s != null) {
            s.alive = false;
            close(s.control);
            AVAPIs.closeSession(sid);
        }
    }

    public static int IOTC_Session_Get_Free_Channel(int sid) {
        Session s = session(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        synchronized (s.channels) {
            // Never runs out here; the SDK returns an error once all of a session's channels are
            // taken.
            int ch = 1;
            while (s.channels.contains(ch)) {
                ch++;
            }
            s.channels.add(ch);
            return ch;
        }
    }

    public static int IOTC_Session_Channel_ON(int sid, int ch) {
        Session s = session(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        synchronized (s.channels) {
            s.channels.add(ch);
        }
        return 0;
    }

    public static int IOTC_Session_Channel_OFF(int sid, int ch) {
        Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        synchronized (s.channels) {
            s.channels.remove(ch);
        }
        return 0;
    }

    /** Closes the socket, if one was opened. */
    static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignore) {
        }
    }
}
