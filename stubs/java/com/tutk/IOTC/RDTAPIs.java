// Stand-in for the P2P SDK's reliable data transfer layer (ThroughTek RDTAPIs, a JNI library): an
// RDT channel is a loopback byte stream to the camera stand-in on an IOTC session channel that
// has been turned on. Codes: -10008 invalid handle, -10007 read timeout, -10010 closed.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Wire;

public class RDTAPIs {
    static final int RDT_ER_TIMEOUT = -10007;
    static final int RDT_ER_INVALID_RDT_ID = -10008;
    static final int RDT_ER_REMOTE_ABORT = -10010;

    private static final AtomicInteger nextHandle = new AtomicInteger();
    private static final Map<Integer, Socket> channels = new ConcurrentHashMap<>();

    /**
     * Empty in this stub, so the number is ignored. In the SDK this call sets how many RDT
     * channels may be open.
     */
    public static void RDT_Set_Max_Channel_Number(int max) {
    }

    public static int RDT_Initialize() {
        return 0;
    }

    public static int RDT_DeInitialize() {
        for (Integer h : channels.keySet()) {
            RDT_Destroy(h);
        }
        return 0;
    }

    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.session(sid);
        if (session == null) {
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        }
        synchronized (session.channels) {
            if (!session.channels.contains(channel)) {
                return IOTCAPIs.IOTC_ER_INVALID_SID;
            }
        }
        try {
            Socket socket = Wire.connect(timeoutMs);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("RDT");
            out.writeInt(session.token);
            out.writeInt(channel);
            out.flush();
            int ret = new DataInputStream(socket.getInputStream()).readInt();
            if (ret < 0) {
                IOTCAPIs.close(socket);
                return ret;
            }
            int handle = nextHandle.getAndIncrement();
            channels.put(handle, socket);
            return handle;
        } catch (IOException e) {
            return RDT_ER_REMOTE_ABORT;
        }
    }

    public static int RDT_Write(int handle, byte[] buf, int length) {
        Socket s = channels.get(handle);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        try {
            s.getOutputStream().write(buf, 0, length);
            return length;
        } catch (IOException e) {
            return RDT_ER_REMOTE_ABORT;
        }
    }

    public static int RDT_Read(int handle, byte[] buf, int length, int timeoutMs) {
        Socket s = channels.get(handle);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        try {
            s.setSoTimeout(timeoutMs);
            InputStream in = s.getInputStream();
            int n = in.read(buf, 0, length);
            return n < 0 ? RDT_ER_REMOTE_ABORT : n;
        } catch (SocketTimeoutException e) {
            return RDT_ER_TIMEOUT;
        } catch (IOException e) {
            return RDT_ER_REMOTE_ABORT;
        }
    }

    public static int RDT_Flush(int handle) {
        Socket s = channels.get(handle);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.flush();
            return 0;
        } catch (IOException e) {
            return RDT_ER_REMOTE_ABORT;
        }
    }

    public static int RDT_Abort(int handle) {
        return RDT_Destroy(handle);
    }

    public static int RDT_Destroy(int handle) {
        Socket s = channels.remove(handle);
        if (s == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        IOTCAPIs.close(s);
        return 0;
    }
}
