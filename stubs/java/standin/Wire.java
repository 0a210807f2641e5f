package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in plumbing: the loopback link between the P2P SDK / NetUtils stand-ins (the app side) and
 * the camera stand-in. Where the camera listens is a setting: system properties tsapp.camera.host
 * (default 127.0.0.1) and tsapp.camera.port (default 32761).
 * A connection starts with a request name (SESSION, AV, TALK, RDT, SEARCH, WIFI) and its
 * arguments; AV and TALK connections then carry packets {kind, code, info, data}.
 */
public final class Wire {
    public static final String HOST_PROPERTY = "tsapp.camera.host";
    public static final String PORT_PROPERTY = "tsapp.camera.port";
    public static final int DEFAULT_PORT = 32761;

    public static final byte IOCTRL = 1;
    public static final byte VIDEO = 2;
    public static final byte AUDIO = 3;

    private Wire() {
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    public static Socket connect(int timeoutMs) throws IOException {
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(System.getProperty(HOST_PROPERTY, "127.0.0.1"), port()),
                timeoutMs);
        return socket;
    }

    public static final class Packet {
        public byte kind;
        public int code;
        public byte[] info;
        public byte[] data;
    }

    public static void write(DataOutputStream out, byte kind, int code, byte[] info, byte[] data)
            throws IOException {
        synchronized (out) {
            out.writeByte(kind);
            out.writeInt(code);
            out.writeInt(info.length);
            out.write(info);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    public static Packet read(DataInputStream in) throws IOException {
        Packet p = new Packet();
        p.kind = in.readByte();
        p.code = in.readInt();
        p.info = new byte[in.readInt()];
        in.readFully(p.info);
        p.data = new byte[in.readInt()];
        in.readFully(p.data);
        return p;
    }
}
