/*
 * Reads and writes string values in the default shared preferences. Both methods synchronize on
 * the class, so calls through here never overlap, though apply() still writes to disk
 * asynchronously.
 */
package cloud.fenvatia.dashboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtilsKt {

  /**
   * A missing key with a null default makes getString return null, which becomes a
   * NullPointerException here.
   */
  public static final synchronized String getPreference(Context context, String pref, String def) {
    {
      String sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
          .getString(pref, def);
      if (sharedPreference == null) {
        throw new NullPointerException();
      }
      return sharedPreference;
    }
  }
  public static final synchronized void setPreference(Context context, String pref, String value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString(pref, value);
    editor.apply();
  }
}
