// Stand-in for the Answers kit of Crashlytics, which is not served: it names itself and does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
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
