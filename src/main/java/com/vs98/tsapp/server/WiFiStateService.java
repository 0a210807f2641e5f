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

    private WiFiStateCB wiFiState = null;

    public WiFiStateService(WiFiStateCB cb) {
        wiFiState = cb;
    }

    public void onReceive(Context context, Intent intent) {

        // A missing extra yields 0, which is not WIFI_STATE_ENABLED, so such an intent is reported
        // as closed.
        int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);

        WifiManager mWifi =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = mWifi.getConnectionInfo();
        if (WifiManager.WIFI_STATE_ENABLED == wifi_state) {
            // wifi is enabled
            if (wi != null) {
                // When an SSID is present, onWifiConnected fires before onWifiOpened.
                if (wi.getSSID().length() > 0) {
                    // valid SSID
                    if (wiFiState != null) {
                        wiFiState.onWifiConnected(wi);
                    }
                }
            }
            if (wiFiState != null) {
                wiFiState.onWifiOpened();
            }
        }
        else
        {
            // Every state other than enabled, including transitional ones, is reported as closed.
            if (wiFiState != null) {
                wiFiState.onWifiClosed();
            }
        }
    }
}
