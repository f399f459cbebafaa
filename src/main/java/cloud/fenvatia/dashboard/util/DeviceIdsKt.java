/*
 * Reads two hardware identifiers: the telephony device ID, using whichever API the platform level
 * offers, and the wlan0 MAC address as colon-separated hex. Neither throws to the caller: getImei
 * returns "" when there is no telephony service or no ID, and getWifiMacAddress catches every
 * exception and returns null.
 */
package cloud.fenvatia.dashboard.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DeviceIdsKt {

  @SuppressLint(value = {"MissingPermission", "HardwareIds"})
  public static final String getImei(Context context) {
    // "phone" is the value of Context.TELEPHONY_SERVICE.
    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
    if (mTelephonyManager != null) {
      String imei;
      // The slot-based getImei exists only from Android O; earlier releases use getDeviceId.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Slot index 0, the first slot, which every device has.
        imei = mTelephonyManager.getImei(0);
      } else {
        imei = mTelephonyManager.getDeviceId();
      }

      if (imei != null) {
        return imei;
      }
    }
    return "";
  }

  /**
   * Returns the MAC address of wlan0, "" if it has none, or null if there is no wlan0.
   */
  public static final String getWifiMacAddress() {
    String wifiMacAddress;
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      Iterator<NetworkInterface> iterator = interfaces.iterator();

      while(iterator.hasNext()) {
        NetworkInterface infc = iterator.next();
        if ("wlan0".equalsIgnoreCase(infc.getName())) {
          byte[] macBytes = infc.getHardwareAddress();
          if (macBytes == null) {
            return "";
          }

          StringBuilder macAddress = new StringBuilder();

          for(int i = 0; i < macBytes.length; ++i) {
            // Each byte becomes two upper-case hex digits and a colon, and a negative byte prints
            // unsigned. For example, bytes 0x0A and -1 give "0A:FF:", which the trim below turns
            // into "0A:FF".
            String hexByte = String.format("%02X:", macBytes[i]);
            macAddress.append(hexByte);
          }

          // An empty hardware address leaves the builder empty, so the trim is skipped and "" is
          // returned.
          if (macAddress.length() > 0) {
            macAddress.deleteCharAt(macAddress.length() - 1);
          }

          return macAddress.toString();
        }
      }
      // Reached only when no interface is named wlan0, compared case-insensitively.
      wifiMacAddress = null;
    } catch (Exception e) {
      e.printStackTrace();
      wifiMacAddress = null;
    }

    return wifiMacAddress;
  }

}
