/*
 * Fetches the current Firebase instance-ID token and passes it to the application object's
 * updateToken together with the activity. A successful task with a null result, a null token or no
 * application instance ends silently, and only a failed task is logged.
 */
package cloud.fenvatia.dashboard.fireBase;

import android.app.Activity;
import android.util.Log;

import cloud.fenvatia.dashboard.AppClass;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public final class TokenRefresher {

    /**
     * The synchronized lock only covers registering the listener; the callback runs later, outside
     * the lock.
     */
    public static synchronized void refreshToken(final Activity activity) {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // Passing the activity scopes the listener to that activity, so Play Services drops it
        // when the activity stops and a late result is never delivered.
        firebaseInstanceId.getInstanceId().addOnCompleteListener(activity, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public final void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    InstanceIdResult result = task.getResult();
                    if (result == null) {
                        return;
                    }
                    String token = result.getToken();
                    if (token != null) {
                        AppClass inst = AppClass.Companion.getInstance();
                        if (inst != null) {
                            inst.updateToken(activity, token);
                            return;
                        }
                        return;
                    }
                    return;
                }
                Log.w("refreshFireBaseToken", "getInstanceId failed", task.getException());
            }
        });
    }
}
