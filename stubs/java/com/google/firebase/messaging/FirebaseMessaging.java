// Stand-in for Firebase messaging's FirebaseMessaging (com.google.firebase.messaging): the auto-init switch, on by
// default; while it is on, FirebaseInstanceId makes this install's token when asked.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * In memory only here; the library keeps this setting across restarts.
     */
    private volatile boolean autoInit = true;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInit = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInit;
    }
}
