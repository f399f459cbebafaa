// Stand-in for the Beta kit of Crashlytics, which is not served: it names itself and does nothing.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public String getVersion() {
        return "0";
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}
