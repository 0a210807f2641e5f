// Stand-in for the P2P SDK's AV layer (ThroughTek AVAPIs, a JNI library). An AV channel is a
// loopback connection to the camera stand-in on an open IOTC session; IOCTRL messages, video and
// audio frames travel on it as packets. Return values are the SDK's codes: -20009 wrong password,
// -20010 invalid index, -20011 timeout, -20012 no data yet, -20015 closed by the camera.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Wire;

public class AVAPIs {
    static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    static final int AV_ER_INVALID_SID = -20010;
    static final int AV_ER_TIMEOUT = -20011;
    static final int AV_ER_DATA_NOREADY = -20012;
    static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;

    private static final AtomicInteger nextIndex = new AtomicInteger();
    private static final Map<Integer, Link> links = new ConcurrentHashMap<>();

    static class Link implements Runnable {
        final int sid;
        final int channel;
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;
        final BlockingQueue<Wire.Packet> ioctrl = new LinkedBlockingQueue<>();
        final BlockingQueue<Wire.Packet> video = new LinkedBlockingQueue<>(200);
        final BlockingQueue<Wire.Packet> audio = new LinkedBlockingQueue<>(200);
        volatile boolean closed;
        int frameNo;

        Link(int sid, int channel, Socket socket) throws IOException {
            this.sid = sid;
            this.channel = channel;
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Wire.Packet p = Wire.read(in);
                    // 缓冲满时丢帧, 与 SDK 相同
                    (p.kind == Wire.IOCTRL ? ioctrl : p.kind == Wire.VIDEO ? video : audio).offer(p);
                }
            } catch (IOException e) {
                closed = true;
            }
        }
    }

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        for (Integer av : links.keySet()) {
            stop(av);
        }
        return 0;
    }

    public static int avClientStart2(int sid, String user, String pass, int timeoutSec,
            int[] servType, int channel, int[] resend) {
        int ret = open(sid, channel, false, timeoutSec, user, pass);
        // resend is never written here, whereas the SDK reports through it whether resend is on;
        // servType[0] is always 0 rather than the device's service type.
        if (ret >= 0 && servType != null && servType.length > 0) {
            servType[0] = 0;
        }
        return ret;
    }

    public static int avServStart3(int sid, String account, String password, int timeoutSec,
            int servType, int channel, int[] resend) {
        return open(sid, channel, true, timeoutSec, account, password);
    }

    private static int open(int sid, int channel, boolean server, int timeoutSec, String user,
            String pass) {
        IOTCAPIs.Session session = IOTCAPIs.session(sid);
        if (session == null) {
            return AV_ER_INVALID_SID;
        }
        Socket socket = null;
        try {
            socket = Wire.connect(timeoutSec * 1000);
            socket.setSoTimeout(timeoutSec * 1000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(server ? "TALK" : "AV");
            out.writeInt(session.token);
            out.writeInt(channel);
            out.writeUTF(user == null ? "" : user);
            out.writeUTF(pass == null ? "" : pass);
            out.flush();
            int ret = new DataInputStream(socket.getInputStream()).readInt();
            if (ret < 0) {
                IOTCAPIs.close(socket);
                return ret;
            }
            socket.setSoTimeout(0);
            Link link = new Link(sid, channel, socket);
            int av = nextIndex.getAndIncrement();
            links.put(av, link);
            Thread t = new Thread(link, "AV link " + av);
            t.setDaemon(true);
            t.start();
            return av;
        } catch (SocketTimeoutException e) {
            IOTCAPIs.close(socket);
            return AV_ER_TIMEOUT;
        } catch (IOException e) {
            IOTCAPIs.close(socket);
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    public static void avClientStop(int av) {
        stop(av);
    }

    public static void avServStop(int av) {
        Link link = stop(av);
        if (link != null) {
            IOTCAPIs.IOTC_Session_Channel_OFF(link.sid, link.channel);
        }
    }

    private static Link stop(int av) {
        Link link = links.remove(av);
        if (link != null) {
            link.closed = true;
            IOTCAPIs.close(link.socket);
        }
        return link;
    }

    static void closeSession(int sid) {
        for (Map.Entry<Integer, Link> e : links.entrySet()) {
            if (e.getValue().sid == sid) {
                stop(e.getKey());
            }
        }
    }

    public static int avSendIOCtrl(int av, int type, byte[] data, int length) {
        return send(av, Wire.IOCTRL, type, new byte[0], Arrays.copyOf(data, length));
    }

    public static int avSendAudioData(int av, byte[] data, int length, byte[] frameInfo,
            int frameInfoLength) {
        return send(av, Wire.AUDIO, 0, Arrays.copyOf(frameInfo, frameInfoLength),
                Arrays.copyOf(data, length));
    }

    private static int send(int av, byte kind, int code, byte[] info, byte[] data) {
        Link link = links.get(av);
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        if (link.closed) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        try {
            Wire.write(link.out, kind, code, info, data);
            return 0;
        } catch (IOException e) {
            link.closed = true;
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    public static int avRecvIOCtrl(int av, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        Link link = links.get(av);
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        Wire.Packet p;
        try {
            p = link.ioctrl.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (p == null) {
            return link.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        }
        if (p.data.length > maxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        type[0] = p.code;
        System.arraycopy(p.data, 0, buf, 0, p.data.length);
        return p.data.length;
    }

    public static int avRecvFrameData2(int av, byte[] buf, int bufSize, int[] outBufSize,
            int[] outFrameSize, byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize,
            int[] outFrameIndex) {
        Link link = links.get(av);
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        Wire.Packet p = link.video.poll();
        if (p == null) {
            return link.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        }
        outBufSize[0] = p.data.length;
        outFrameSize[0] = p.data.length;
        outFrameIndex[0] = link.frameNo++;
        if (p.data.length > bufSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        outFrameInfoSize[0] = Math.min(p.info.length, frameInfoSize);
        System.arraycopy(p.info, 0, frameInfo, 0, outFrameInfoSize[0]);
        System.arraycopy(p.data, 0, buf, 0, p.data.length);
        return p.data.length;
    }

    public static int avRecvAudioData(int av, byte[] buf, int bufSize, byte[] frameInfo,
            int frameInfoSize, int[] frameIndex) {
        Link link = links.get(av);
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        Wire.Packet p = link.audio.poll();
        if (p == null) {
            return link.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        }
        if (p.data.length > bufSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        frameIndex[0] = link.frameNo++;
        System.arraycopy(p.info, 0, frameInfo, 0, Math.min(p.info.length, frameInfoSize));
        System.arraycopy(p.data, 0, buf, 0, p.data.length);
        return p.data.length;
    }

    public static int avClientCleanLocalBuf(int av) {
        Link link = links.get(av);
        if (link == null) {
            return AV_ER_INVALID_SID;
        }
        link.video.clear();
        link.audio.clear();
        return 0;
    }

    public static int avClientCleanBuf(int av) {
        // Only the local queues are emptied here; the SDK's avClientCleanBuf also has the device
        // drop the frames it has buffered.
        return avClientCleanLocalBuf(av);
    }
}
