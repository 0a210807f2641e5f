package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's extended session info (ThroughTek St_SInfoEx), filled by
 * IOTCAPIs.IOTC_Session_Check_Ex, with the text getters that the live view shows.
 */
public class St_SInfoEx {
    public byte Mode; // 0 P2P, 1 RELAY, 2 LAN
    public byte[] RemoteIP = new byte[47];
    public int RemotePort;
    public byte[] RemoteWANIP = new byte[47];
    public int RemoteWANPort;
    public byte LocalNatType;
    public byte RemoteNatType;
    public byte RelayType;
    public int IOTCVersion;

    public String getMode() {
        switch (Mode) {
            case 0:
                return "P2P";
            case 1:
                return "RELAY";
            case 2:
                return "LAN";
            default:
                return "UNKNOW";
        }
    }

    public String getRemoteIP() {
        return new String(RemoteIP).trim();
    }

    public String getRemoteWANIP() {
        return new String(RemoteWANIP).trim();
    }
}
