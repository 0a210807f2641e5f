// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): this install's registration token for
// Firebase messaging. getToken gives the token, made when first asked while auto-init is on (FirebaseMessaging),
// null while it is off and none was made; deleteInstanceId deletes it (blocking), so the next getToken makes a
// new one. The token lives as long as the process.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // Made at once here; the library's getToken may return null while it fetches the token in
        // the background.
        if (token == null && FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":APA91b" + id.substring(11) + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
