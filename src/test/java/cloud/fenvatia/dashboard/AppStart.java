/*
 * Drives one launch from start to finish without assertions and prints what it sees. It resolves
 * the package's launch intent, builds that activity, advances the main looper past the splash
 * delay, then follows the chain of activities each one starts. For each activity it waits for the
 * backend to log two requests and prints the version text and last loaded URL when they exist. At
 * the end it prints the stored KEYOFID and every request the backend received.
 */
package cloud.fenvatia.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's application, then its launcher activity, then each
 * activity it opens. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Host.up must run first, so the backend is listening and URL connections go through
        // OkHttp before the app makes any request.
        Backend backend = Host.up();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("splash: " + ((TextView) splash.findViewById(ViewIds.text_intro)).getText());
        // Three seconds of main-looper time let delayed work posted by the splash screen, such as
        // starting the next activity, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; ) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("started: " + activity.getClass().getSimpleName());
            // Polls up to 100 times at 50 ms, so for about five seconds at most, until the backend
            // has logged two requests. It idles the looper each time so that responses get
            // delivered.
            for (int i = 0; i < 100 && backend.requests.size() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView version = activity.findViewById(ViewIds.text_version);
            WebView web = activity.findViewById(ViewIds.webViewLayout);
            // The two printouts appear only for activities whose layout has a version view, and
            // web is read only in that case.
            if (version != null) {
                System.out.println("version text: " + version.getText());
                System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
            }
            Intent after = shadowOf(activity).getNextStartedActivity();
            // The chain ends at Dexter's permission screen (class names under com.karumi) or when
            // the activity started nothing, since a null next ends the loop.
            next = after != null && !after.getComponent().getClassName().startsWith("com.karumi") ? after : null;
        }
        // Shows whether the key request stored the server's key in the default shared preferences.
        // A null value means it did not.
        System.out.println("KEYOFID stored: " + android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("KEYOFID", null));
        System.out.println("backend received: " + backend.requests);
    }
}
