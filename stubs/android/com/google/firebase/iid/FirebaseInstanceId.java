// Stand-in for Firebase's FirebaseInstanceId: Google's servers hand out the real token. This one
// makes a random token on first use and keeps it in the app's preferences for the install.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences store = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (!store.contains("token")) {
            store.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        String token = store.getString("token", null);
        // The task is already complete when it is returned, whereas the real one completes only
        // after the token is fetched.
        return Tasks.forResult(() -> token);
    }
}
