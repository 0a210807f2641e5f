package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's session info (ThroughTek St_SInfo), filled by
 * IOTCAPIs.IOTC_Session_Check.
 */
public class St_SInfo {
    /**
     * The SDK's St_SInfo has more fields than Mode.
     */
    public byte Mode;
}
