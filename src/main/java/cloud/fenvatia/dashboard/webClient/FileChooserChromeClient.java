/*
 * A Chrome client that answers web file inputs with an image chooser: the gallery, plus a camera
 * capture into a new Pictures file when that file can be made. The WebView's callback and the
 * photo path go to FileChangeListener before the chooser starts, so the activity's result for
 * request code 1 can later pass back the picked or captured URI.
 */
package cloud.fenvatia.dashboard.webClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

public final class FileChooserChromeClient extends WebChromeClient {

    private final Activity activity;

    private final SwipeRefreshCallBack swipeRefreshCallBack;

    private final FileChangeListener fileChangeListener;

    public FileChooserChromeClient(Activity activity, SwipeRefreshCallBack swipeRefreshLayoutCallBack, FileChangeListener fileChange) {

        this.activity = activity;

        this.swipeRefreshCallBack = swipeRefreshLayoutCallBack;

        this.fileChangeListener = fileChange;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        // Returning false lets the WebView show its own alert dialog.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        super.onProgressChanged(view, progress);
        if (progress == 100) {
            this.swipeRefreshCallBack.setLoading(false);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Stored before anything else, so the activity holds the callback whichever branch
        // follows.
        this.fileChangeListener.setFilePathCallback(filePathCallback);

        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");

        String photoPath = "";

        if (takePictureIntent.resolveActivity(this.activity.getPackageManager()) != null) {

            File photoFile = ImageFileUtils.createImageFile();

            takePictureIntent.putExtra("PhotoPath", "");

            if (photoFile != null) {
                // Turns an absolute path such as /storage/.../JPEG_x.jpg into a file URI string,
                // file:/storage/.../JPEG_x.jpg, which the activity can use after capture.
                photoPath = "file:" + photoFile.getAbsolutePath();
                // The "output" extra tells the camera app to write the full image into this file.
                takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
            } else {
                // Without a file the capture is left out, and the chooser offers only the gallery.
                takePictureIntent = null;
            }
        }
        this.fileChangeListener.onPhotoPathChanged(photoPath);

        Intent[] intentArr = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

        this.activity.startActivityForResult(createChooserIntent(intentArr), 1);

        // Returning true takes ownership of filePathCallback, so the activity must later call it,
        // even with null, or the page's file input stays waiting.
        return true;
    }

    /**
     * Wraps a GET_CONTENT request for openable images in a system chooser and adds the capture
     * intents as extra entries.
     */
    private Intent createChooserIntent(Intent[] captureIntents) {

        Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");

        galleryIntent.addCategory("android.intent.category.OPENABLE");

        galleryIntent.setType("image/*");

        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");

        chooserIntent.putExtra("android.intent.extra.INTENT", galleryIntent);
        
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", captureIntents);
        return chooserIntent;
    }
}
