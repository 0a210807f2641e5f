/*
 * Turns Wi-Fi state broadcasts into calls on one listener. An enabled state reports opened,
 * preceded by connected when the current connection has a non-empty SSID; any other state reports
 * closed.
 */
package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiStateService extends BroadcastReceiver {

    public interface WiFiStateCB {
        public void onWifiOpened();
        public void onWifiClosed();
        public void onWifiConnected(WifiInfo info);
    }

    /**
     * With a null callback every broadcast is ignored.
     */
    private WiFiStateCB callback = null;

    public WiFiStateService(WiFiStateCB cb) {
        callback = cb;
    }

    public void onReceive(Context context, Intent intent) {

        // A missing extra defaults to 0, which is not WIFI_STATE_ENABLED, so such a broadcast
        // reports closed.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);

        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            // wifi is enabled
            if (info != null) {
                // An empty SSID skips the connected report. When it does fire, it always comes
                // before onWifiOpened.
                if (info.getSSID().length() > 0) {
                    // valid SSID
                    if (callback != null) {
                        callback.onWifiConnected(info);
                    }
                }
            }
            if (callback != null) {
                callback.onWifiOpened();
            }
        }
        else
        {
            if (callback != null) {
                callback.onWifiClosed();
            }
        }
    }
}
