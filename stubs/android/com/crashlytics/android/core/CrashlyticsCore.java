// Stand-in for the CrashlyticsCore kit of Crashlytics, which is not served: it names itself and does nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:core";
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
