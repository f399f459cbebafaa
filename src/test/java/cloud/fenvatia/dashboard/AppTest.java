/*
 * Base class for the Robolectric tests. Each test gets the application that Robolectric builds
 * from the manifest, plus the one shared backend, emptied before the test. Helpers drive the main
 * looper and switch the shadow ConnectivityManager between a connected mobile network and none.
 * They also send connectivity broadcasts, drain and name the activities the app started (passing
 * through any Dexter permission screen), and decrypt a udId the way the backend would.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import backend.Backend;
import cloud.fenvatia.dashboard.app.MainActivity;
import com.karumi.dexter.DexterActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** What the tests share: the app as Robolectric starts it from the manifest, and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String LOGIN = "https://portal.example/user/login";
    /**
     * Used as a preference key, not fetched; tests store the udid under it.
     */
    static final String UDID_KEY = "https://api.service.example/prod/update-udid";
    /**
     * Sixteen UTF-8 bytes, so an AES-128 key. The tests expect start URLs to be encrypted with it
     * until a KEYOFID is stored.
     */
    static final String DEFAULT_KEY = "CHANGE_ME_16_KEY";

    final Application app = RuntimeEnvironment.getApplication();
    Backend backend;
    /** The permissions that Dexter's last screen asked the system for, if any. */
    ShadowActivity.PermissionsRequest asked;

    @Before
    public void backendUp() throws Exception {
        // Host.up returns the same Backend to every test in the JVM, so its request log, tokens
        // and keys are cleared here to keep tests independent.
        backend = Host.up();
        backend.requests.clear();
        backend.tokens.clear();
        backend.keys.clear();
    }

    /** Dexter allows one request at a time: its screen is left as a user leaves it. */
    @After
    public void leaveDexter() {
        // Draining here also opens and destroys any pending Dexter screen, so the next test's
        // permission request is not refused.
        started();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms cap the wait near five seconds. Idling after each sleep delivers
        // posted callbacks such as network responses, and the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a request that names text reached the backend (an earlier test's token upload may still land). */
    boolean sent(String text) {
        return backend.requests.stream().anyMatch(r -> r.contains(text));
    }

    void setOnline(boolean online) {
        // Null active network info makes NetworkUtils report -1, which means offline. The
        // connected TYPE_MOBILE info makes it report 0.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Intent connectivityChange() {
        // The network type extra is what makes NetworkReceiver act. NetworkTest shows that a bare
        // CONNECTIVITY_ACTION intent is ignored.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0);
    }

    void broadcastConnectivity() {
        app.sendBroadcast(connectivityChange());
        // Receivers run on the main looper, so idling makes the broadcast take effect before the
        // caller checks.
        idle();
    }

    /** The activities started since the last call; Dexter's screen is opened and left. */
    List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        // Consumes every started intent. Each one is added after the body runs, so a Dexter intent
        // is both listed and handled.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; all.add(intent)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                // setup runs Dexter's screen through create and resume so that it issues its
                // permission request. That request is kept in asked before the screen is
                // destroyed.
                ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup();
                asked = shadowOf(dexter.get()).getLastRequestedPermission();
                dexter.destroy();
            }
        }
        return all;
    }

    List<String> startedNames() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started()) {
            // Short class names are relative to the package, for example .app.MainActivity.
            // Intents without a component are named by their action instead.
            names.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        }
        return names;
    }

    MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intents MainActivity starts during setup, Dexter's included, are drained so that
        // later started() calls see only what the test itself causes.
        started();
        return main;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(ViewIds.webViewLayout);
    }

    String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    static String udIdOf(String url) {
        return Uri.parse(url).getQueryParameter("udId");
    }

    /** What the backend does with a udId: IV, then AES-CBC ciphertext, in URL-safe Base64. */
    static String decrypt(String key, String udId) throws Exception {
        // Bytes 0 to 15 are the IV and the rest is ciphertext. For a 17-character udid, padding
        // gives 32 ciphertext bytes, 48 bytes in all, which is 64 Base64 characters.
        byte[] data = java.util.Base64.getUrlDecoder().decode(udId);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
