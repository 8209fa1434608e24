// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), which
// gets its device tokens from Google's push server, a server that can't be had here. It issues a
// random device token, keeps it until it is deleted and then issues a new one. Push messages
// themselves are not received.
package com.google.firebase.messaging;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String token;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The device token, issued on the first call after start or after deleteToken(). */
    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[48];
            RANDOM.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return Tasks.forResult(token);
    }

    /** Invalidates the device token; the next getToken() issues another. */
    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
