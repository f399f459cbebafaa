/*
 * Tests the dashboard activity and the start-URL logic behind it. Covered are the login URL with
 * its encrypted udId and query flags, the fallback for foreign URLs, and the file chooser's
 * gallery and camera paths with its callback answers. Also covered are download destinations taken
 * from Content-Disposition, back-key history navigation, and pull-to-refresh both online and
 * offline. Each test sets up MainActivity through main(), or uses a created SplashScreen as
 * context, then inspects Robolectric shadows of the web view, activity and download manager.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import cloud.fenvatia.dashboard.app.MainActivity;
import cloud.fenvatia.dashboard.app.SplashScreen;
import cloud.fenvatia.dashboard.util.ActivityUtils;
import cloud.fenvatia.dashboard.util.PreferenceUtilsKt;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {
    @Test
    public void dashboardLoadsLoginWithDeviceQuery() {
        MainActivity main = main();
        String url = shadowOf(webView(main)).getLastLoadedUrl();
        // The random IV makes the udId differ on every call, so only the prefix and the fixed tail
        // are checked. wi-fi=0 is what the online mobile network gives.
        assertTrue(url, url.startsWith(LOGIN + "?udId="));
        assertTrue(url, url.endsWith("&device_type=1&version=1.0&wi-fi=0"));
        assertEquals("Version 1.0", ((TextView) main.findViewById(ViewIds.text_version)).getText().toString());
    }

    @Test
    public void dashboardOfflineOpensNetworkScreen() {
        // Going offline before setup makes MainActivity start the network screen instead.
        setOnline(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedNames().contains(".app.NetworkActivity"));
    }

    private String startUrl(Intent intent) {
        // A SplashScreen that has only been created serves as the Activity that resolveStartUrl
        // needs.
        return ActivityUtils.resolveStartUrl(intent, Robolectric.buildActivity(SplashScreen.class).create().get());
    }

    @Test
    public void startUrlKeepsOnlyPortalUrlsAndSendsNoConnectionAsOne() {
        String own = "https://portal.example/user/invoices/4";
        // An https URL on the portal host keeps its path and gets the udId query appended.
        assertTrue(startUrl(new Intent().putExtra("url", own)).startsWith(own + "?udId="));
        // The rejected forms are a non-URL, another host, plain http and a non-default port. Each
        // one falls back to LOGIN.
        for (String other : List.of("splash", "https://evil.example/user/login", "http://portal.example/user/login",
                "https://portal.example:8443/user/login")) {
            assertTrue(other, startUrl(new Intent().putExtra("url", other)).startsWith(LOGIN + "?udId="));
        }
        setOnline(false);
        // With no network the flag becomes wi-fi=1, unlike the 0 sent over the mobile connection.
        assertTrue(startUrl(new Intent()).endsWith("&wi-fi=1"));
    }

    @Test
    public void udIdDecryptsWithTheDefaultKeyThenWithTheStoredKey() throws Exception {
        // No KEYOFID is stored yet, so the udId must decrypt with DEFAULT_KEY.
        PreferenceUtilsKt.setPreference(app, UDID_KEY, "AA:BB:CC:DD:EE:FF");
        assertEquals("AA:BB:CC:DD:EE:FF", decrypt(DEFAULT_KEY, udIdOf(startUrl(new Intent()))));
        // Storing a 16-character KEYOFID switches the encryption over to that key.
        PreferenceUtilsKt.setPreference(app, "KEYOFID", "k3Y0fId2bYsErVer");
        assertEquals("AA:BB:CC:DD:EE:FF", decrypt("k3Y0fId2bYsErVer", udIdOf(startUrl(new Intent()))));
    }

    private final String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    private final String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    /**
     * Holds every value handed to the chooser callback, null included, in call order. Tests read
     * it by index to see which call was answered.
     */
    private final List<Uri[]> chosen = new ArrayList<>();
    private final ValueCallback<Uri[]> chooser = chosen::add;

    private ShadowActivity.IntentForResult showChooser(MainActivity main) {
        WebView web = webView(main);
        // The FileChooserParams argument is passed as null. The activity answers through chooser
        // once a result arrives.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chooser, null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void cameraAvailable() {
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter. CATEGORY_DEFAULT is
        // needed for an implicit capture intent to resolve to it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The Pictures folder must exist for the activity to create the photo file that the camera
        // intent writes to.
        new File(pictures).mkdirs();
    }

    @Test
    public void fileUploadOffersGalleryAndCameraAndAnswersThePickedUri() {
        cameraAvailable();
        MainActivity main = main();
        ShadowActivity.IntentForResult started = showChooser(main);
        assertEquals(1, started.requestCode);
        assertEquals("image/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent photo = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertTrue(((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().startsWith(pictures));
        // A result that carries data answers the callback with that one Uri in a single-element
        // array.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("[content://media/7]", Arrays.toString(chosen.get(0)));
    }

    @Test
    public void fileChooserResultCases() {
        cameraAvailable();
        MainActivity main = main();
        showChooser(main);
        // Opening a second chooser while the first is still pending answers the first callback
        // with null.
        Intent chooserIntent = showChooser(main).intent;
        assertNull(chosen.get(0));
        // RESULT_OK without data is taken as a camera shot, so the answer is the prepared file
        // under Pictures whose name starts with JPEG_.
        shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, null);
        assertTrue(chosen.get(1)[0].toString().startsWith("file:" + pictures + "/JPEG_"));
        // Cancelling answers null. Three entries in total show that each chooser was answered
        // exactly once.
        shadowOf(main).receiveResult(showChooser(main).intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(2));
        assertEquals(3, chosen.size());
    }

    @Test
    public void fileChooserWithoutAPicturesFolderOffersTheGalleryAlone() throws Exception {
        cameraAvailable();
        // A Pictures folder that takes no file even for root, as the tests run.
        new File(pictures).delete();
        Files.createSymbolicLink(new File(pictures).toPath(), Path.of("/proc"));
        MainActivity main = main();
        ShadowActivity.IntentForResult started = showChooser(main);
        // With no photo file, no initial intents are offered, and a gallery result still answers
        // the callback.
        assertEquals(0, started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/8")));
        assertEquals("[content://media/8]", Arrays.toString(chosen.get(0)));
    }

    private String download(MainActivity main, String contentDisposition) {
        main.onDownloadStart("https://portal.example/files/r.pdf", "agent", contentDisposition, "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Requests accumulate across calls within one test, so the newest one is the one this call
        // enqueued.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals("https://portal.example/files/r.pdf", shadowOf(request).getUri().toString());
        return shadowOf(request).getDestination().getPath();
    }

    @Test
    public void downloadGoesToDownloadsUnderTheHeadersNameWithoutPathParts() {
        // After Java unescaping, the header's filename is a/..\\report.pdf. Directory parts on
        // both slash and backslash are dropped, leaving report.pdf.
        assertEquals(downloads + "/report.pdf", download(main(), "attachment; filename=\"a/..\\\\report.pdf\""));
    }

    @Test
    public void downloadWithoutAUsableNameTakesTheGuessedName() {
        MainActivity main = main();
        // Empty, dot-only, traversal-only and absent names all leave no usable name, so each
        // download is named r.pdf, which is where the URL ends.
        for (String unnamed : Arrays.asList("", ".", "a/..", null)) {
            assertEquals(downloads + "/r.pdf", download(main, unnamed));
        }
    }

    @Test
    public void backGoesBackInTheWebHistoryWhileThereIsOne() {
        MainActivity main = main();
        WebView web = webView(main);
        shadowOf(web).pushEntryToHistory("https://portal.example/a");
        shadowOf(web).pushEntryToHistory("https://portal.example/b");
        // With an entry behind the current page, back is consumed and calls goBack once.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Nothing is left behind after that step, so the goBack count staying at 1 shows that the
        // second back did not go back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(web.canGoBack());
    }

    @Test
    public void pullToRefreshReloadsOnlineAndOpensNetworkScreenOffline() {
        MainActivity main = main();
        main.onRefresh();
        // Online, refresh reloads the page once.
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
        setOnline(false);
        main.onRefresh();
        // Offline, refresh does not reload and starts the network screen instead.
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
        assertTrue(startedNames().contains(".app.NetworkActivity"));
    }
}
