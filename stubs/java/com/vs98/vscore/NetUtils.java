// Stand-in for the maker's core library network helpers (com.vs98.vscore.NetUtils): LAN search
// and AP-mode Wi-Fi setup, asked of the camera stand-in over the loopback link instead of a LAN
// broadcast.
package com.vs98.vscore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import standin.Wire;

public class NetUtils {
    private static volatile Socket search;

    public interface CBScanEvent {
        void onEvent(String uid, String ip, int type, String version, String user, int flag, int channel);
    }

    /**
     * Reports each camera found, then blocks until the timeout or lanSearchStop.
     */
    public static int lanSearchStart(int timeoutMs, CBScanEvent cb) {
        long end = System.currentTimeMillis() + timeoutMs;
        int found = 0;
        try (Socket socket = Wire.connect(timeoutMs)) {
            search = socket;
            socket.setSoTimeout(timeoutMs);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("SEARCH");
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (int n = in.readInt(); found < n; found++) {
                cb.onEvent(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readUTF(),
                        in.readInt(), in.readInt());
            }
            // 搜索持续到超时, 或被 lanSearchStop 关闭
            while (System.currentTimeMillis() < end && in.read() >= 0) {
            }
        } catch (SocketTimeoutException ignore) {
        } catch (IOException e) {
            return found > 0 ? found : -1;
        } finally {
            search = null;
        }
        return found;
    }

    public static void lanSearchStop() {
        Socket s = search;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Sends the Wi-Fi credentials to the camera in AP mode; below 0 is a failure.
     */
    public static int lanSetWifiParam(int timeoutMs, String ssid, String pwd) {
        try (Socket socket = Wire.connect(timeoutMs)) {
            socket.setSoTimeout(timeoutMs);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("WIFI");
            out.writeUTF(ssid);
            out.writeUTF(pwd);
            out.flush();
            return new DataInputStream(socket.getInputStream()).readInt();
        } catch (IOException e) {
            return -1;
        }
    }
}
