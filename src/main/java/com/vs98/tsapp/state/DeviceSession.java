/*
 * Holds one process-wide session object that remembers the currently chosen DevItem and wraps
 * Firebase messaging and Play services calls. Token reads, auto-init and token deletion go
 * straight to the Firebase singletons. The Play services check compares the availability status
 * against success.
 */
package com.vs98.tsapp.state;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vs98.tsapp.db.DevItem;

import java.io.IOException;

/**
 * 设备相关会话
 */
public class DeviceSession {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DeviceSession instance = new DeviceSession();

    public static DeviceSession getInstance() {
        return instance;
    }

    private DevItem device;


    /**
     * This install's Firebase messaging token.
     */
    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Only the reference is kept; the context is not stored.
     */
    public void setDevice(Context context, DevItem devItem) {
        this.device = devItem;
    }

    public void setAutoInitEnabled(Boolean enabled){
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
    }

    /**
     * Deletes the token; it blocks, so callers run it off the main thread.
     */
    public void reset(){
        try {
            // An IOException is logged and not rethrown, so callers cannot tell whether the
            // deletion happened.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepare(Context context,Activity activity){

    }

    public boolean isPlayServicesAvailable(Context context,Activity activity){
        // Any status other than SUCCESS, such as missing or outdated services, yields false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
