/*
 * Stand-in for the push service's instance id (Firebase), which is not rebuilt here: this install's
 * token is a random UUID made once and kept in SharedPreferences; null until a push service of
 * the app has been created (no context yet).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    static Context context;

    public static FirebaseInstanceId getInstance() {
        // This stub makes a new object on each call, while the SDK hands back one shared instance.
        return new FirebaseInstanceId();
    }

    public String getToken() {
        if (context == null) {
            return null;
        }
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
