/*
 * Tests application start and the splash screen. It checks that the application object, messaging
 * auto-init and the Crashlytics kit are in place, and that the manifest's launcher is
 * SplashScreen. After SPLASH_TIME_OUT the splash opens the dashboard and fetches the key when
 * online, or opens the network screen without any key request when offline.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cloud.fenvatia.dashboard.app.SplashScreen;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import io.fabric.sdk.android.Fabric;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class StartTest extends AppTest {
    @Test
    public void appStartSetsUpMessagingAndCrashReporting() {
        assertSame(app, AppClass.getInstance());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // Fabric.getKit returns non-null only if the app registered a Crashlytics kit at start.
        assertNotNull(Fabric.getKit(Crashlytics.class));
    }

    private SplashScreen launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest launches SplashScreen before building it with the launcher
        // intent.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
    }

    @Test
    public void splashShowsVersionThenRequestsKeyAndOpensDashboard() throws Exception {
        SplashScreen splash = launch();
        assertEquals("Version 1.0   by Example Co", ((TextView) splash.findViewById(ViewIds.text_intro)).getText().toString());
        // The progress view is visible right after setup.
        assertEquals(View.VISIBLE, splash.findViewById(ViewIds.progress).getVisibility());
        // Advancing the main looper by exactly SPLASH_TIME_OUT lets the splash screen's delayed
        // start of the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME_OUT));
        assertEquals(List.of(".app.MainActivity"), startedNames());
        waitFor(() -> backend.keys.size() == 1 && backend.keys.get(0).equals(pref("KEYOFID")));
    }

    @Test
    public void splashOfflineOpensNetworkScreen() {
        setOnline(false);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME_OUT));
        assertEquals(List.of(".app.NetworkActivity"), startedNames());
        // Offline, the key request is cancelled, so the backend never sees its path.
        assertFalse(sent("sent-key-to-app"));
    }
}
