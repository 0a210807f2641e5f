/*
 * Wraps one receiver of the system's connectivity broadcast: register creates and registers it,
 * unregister removes it, and in between each broadcast becomes listener calls. Calls must come in
 * pairs on the same context, and the receiver field doubles as the registered flag.
 */
package com.vs98.tsapp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the phone's network connects (and whether over Wi-Fi or mobile data) or is
 * lost, while registered.
 */
public class NetworkBroadcastReceiverHelper {

    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onDisConnected();

        void onWiFiConnected();

        void onMobConnected();
    }

    private final Context context;
    private final OnNetworkStateChangedListener listener;
    private BroadcastReceiver receiver;

    public NetworkBroadcastReceiverHelper(Context context, OnNetworkStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        // A second register while registered does nothing, so the listener is never called twice
        // for one broadcast.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    listener.onDisConnected();
                    return;
                }
                // onConnected always comes first; then Wi-Fi or mobile data gets its own call, and
                // any other network type gets only onConnected.
                listener.onConnected();
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    listener.onWiFiConnected();
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    listener.onMobConnected();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        if (receiver != null) {
            // Unregistering when not registered does nothing; clearing the field lets register
            // work again.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
