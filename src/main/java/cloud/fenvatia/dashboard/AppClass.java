/*
 * Application subclass that, on startup, publishes itself as a process-wide instance, turns on
 * Firebase Messaging auto-init and sets up Crashlytics. Network requests go through one lazily
 * created Volley queue, and each request added through addToRequestQueue gets the tag
 * "ContentValues", so cancelAll with that tag cancels them together. Token updates are handed to
 * TokenUpdateRequest.
 */
package cloud.fenvatia.dashboard;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import cloud.fenvatia.dashboard.request.TokenUpdateRequest;
import cloud.fenvatia.dashboard.util.CrashlyticsSetupKt;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class AppClass extends Application {

    private static AppClass instance;

    public static final Companion Companion = new Companion();

    private RequestQueue requestQueue;

    public static final class Companion {
        private Companion() {
        }

        public final synchronized AppClass getInstance() {
            return AppClass.getInstance();
        }
    }

    public static final AppClass getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    // Created on first use and kept for later requests.
    private final RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> request) {
        // Overwrites any tag the caller set on the request.
        request.setTag("ContentValues");
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            queue.add(request);
        }
    }

    public final void cancelAll(Object tag) {
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    public final synchronized void updateToken(Context context, String token) {
        // Builds a new request object for each call, and synchronized makes calls on this instance
        // run one at a time.
        new TokenUpdateRequest(context, token).updateFirebaseKey();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getInstance returns this application.
        instance = this;
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.setAutoInitEnabled(true);
        CrashlyticsSetupKt.initCrashlytics(this);
    }
}
