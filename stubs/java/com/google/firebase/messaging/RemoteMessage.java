// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase.messaging): one downstream message, made
// from the extras FCM delivers; getData gives its data payload (the String entries, without FCM's own "google."
// and "from" keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // The library also drops gcm.-prefixed keys, collapse_key and message_type entries,
            // which this stub keeps.
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
