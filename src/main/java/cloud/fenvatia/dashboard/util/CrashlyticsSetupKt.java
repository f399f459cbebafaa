/*
 * Builds a Fabric instance carrying one Crashlytics kit with debuggable set to false, and starts
 * it through Fabric.with for the given context.
 */
package cloud.fenvatia.dashboard.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class CrashlyticsSetupKt {

  public static final void initCrashlytics(Context context) {
    Crashlytics crash = new Crashlytics();

    Fabric.Builder builder =
        new Fabric.Builder(context);
    builder.kits(crash);
    builder.debuggable(false);
    Fabric.with(builder.build());
  }
}
