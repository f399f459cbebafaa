// Stand-in for the CrashlyticsCore kit of Crashlytics, which is not served: a kit that does nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {
}
