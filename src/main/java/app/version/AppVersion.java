/*
 * Reads the installed app's version name from the package manager and exposes it through one
 * shared instance, since the constructor is private.
 */
package app.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppVersion {
    public static final AppVersion INSTANCE = new AppVersion();

    private AppVersion() {
    }

    public final String getVersionName(Context context) {
        // Returned unchanged when the package lookup fails.
        String versionName = "NA";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
