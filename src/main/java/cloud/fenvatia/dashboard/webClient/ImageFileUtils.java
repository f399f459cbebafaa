/*
 * Creates an empty JPEG file in the public Pictures directory for a camera to write into. Its name
 * is JPEG_, a yyyyMMdd_HHmmss timestamp and a random part added by createTempFile.
 */
package cloud.fenvatia.dashboard.webClient;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageFileUtils {
    @SuppressLint({"SimpleDateFormat"})
    public static final File createImageFile() {
        try {
            return File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            // No file (no Pictures folder or no right to write there): the chooser goes without the camera.
            return null;
        }
    }
}
