package cloud.fenvatia.dashboard.util;

import android.content.Context;

import app.crypto.AesCipher;

public final class UdidEncryptorKt {
  /**
   * Encrypts the value with the key stored under KEYOFID, or the default key.
   */
  public static final String encrypt(Context context, String udid) {
    // Until a key response is stored, the fixed default key is used, so output differs before and
    // after that.
    AesCipher enc = AesCipher.encrypt(PreferenceUtilsKt.getPreference(context, "KEYOFID", "CHANGE_ME_16_KEY"), udid);
    return enc.getData();
  }
}
