package cloud.fenvatia.dashboard.fireBase;

import android.app.Activity;
import android.util.Log;

import cloud.fenvatia.dashboard.AppClass;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.w;

public final class TokenRefresher {

    public static synchronized void refreshToken(final Activity activity) {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.l();
        firebaseInstanceId.m().addOnCompleteListener(activity, new OnCompleteListener<w>() {
            @Override
            public final void onComplete(Task<w> task) {
                if (task.isSuccessful()) {
                    w result = task.getResult();
                    if (result == null) {
                        return;
                    }
                    String token = result.a();
                    if (token != null) {
                        AppClass inst = AppClass.companion.getInstance();
                        if (inst != null) {
                            inst.uploadToken(activity, token);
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
