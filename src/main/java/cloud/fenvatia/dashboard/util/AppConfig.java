package cloud.fenvatia.dashboard.util;

/**
 * A process-wide holder for the list of runtime permissions and a mutable device query string. The
 * query lives in a static field, so every caller of INSTANCE reads and writes the same value;
 * getRequiredPermissions hands out the shared array itself.
 */
public final class AppConfig {
  private static String deviceQuery = "";
  public static final AppConfig INSTANCE = new AppConfig();


  public final String[] getRequiredPermissions() {
    return REQUIRED_PERMISSIONS;
  }

  public final String getDeviceQuery() {
    return deviceQuery;
  }

  public final void setDeviceQuery(String deviceQuery) {
    AppConfig.deviceQuery = deviceQuery;
  }

  private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};

  private AppConfig() {
  }

}
