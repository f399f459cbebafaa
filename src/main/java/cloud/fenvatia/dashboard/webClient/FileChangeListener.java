/*
 * Declares two callbacks: one takes a photo path, the other a Uri-array value callback.
 */
package cloud.fenvatia.dashboard.webClient;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChangeListener {
    void onPhotoPathChanged(String str);

    void setFilePathCallback(ValueCallback<Uri[]> valueCallback);
}
