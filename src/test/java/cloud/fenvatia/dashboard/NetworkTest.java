/*
 * Tests connectivity handling. While they are started, the dashboard and the network screen switch
 * between each other on broadcasts, and once stopped they ignore them. The network screen listens
 * again after a restart. NetworkReceiver replays its last state to listeners added late and
 * reports down while disabled. The try-again button checks the connection before opening the
 * dashboard.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cloud.fenvatia.dashboard.app.MainActivity;
import cloud.fenvatia.dashboard.app.NetworkActivity;
import cloud.fenvatia.dashboard.network.NetworkReceiver;
import core.android.common.network.NetworkStateListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NetworkTest extends AppTest {
    @Test
    public void connectivityBroadcastsMoveBetweenDashboardAndNetworkScreenUntilStopped() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the dashboard's own start-up intents so that the lists below hold only what the
        // broadcasts caused.
        started();
        setOnline(false);
        broadcastConnectivity();
        assertEquals(List.of(".app.NetworkActivity"), startedNames());
        // The network screen is built by hand, because started() only records intents and does not
        // launch them.
        ActivityController<NetworkActivity> network = Robolectric.buildActivity(NetworkActivity.class).setup();
        setOnline(true);
        broadcastConnectivity();
        // Exactly one start, the dashboard, is expected after going online.
        assertEquals(List.of(".app.MainActivity"), startedNames());
        // Once both screens are stopped, a broadcast starts nothing, so their listening ends by
        // onStop.
        main.pause().stop();
        network.pause().stop();
        setOnline(false);
        broadcastConnectivity();
        assertTrue(started().isEmpty());
    }

    @Test
    public void networkScreenWatchesAgainAfterARestart() {
        setOnline(false);
        ActivityController<NetworkActivity> network = Robolectric.buildActivity(NetworkActivity.class).setup();
        // Pause, stop, restart and resume is the path back from the background, and listening must
        // pick up again on it.
        network.pause().stop().restart().resume();
        setOnline(true);
        broadcastConnectivity();
        assertEquals(List.of(".app.MainActivity"), startedNames());
    }

    private static NetworkStateListener listener(List<String> heard, String name) {
        return new NetworkStateListener() {
            @Override
            public void onNetworkAvailable() {
                heard.add(name + " up");
            }

            @Override
            public void onNetworkUnavailable() {
                heard.add(name + " down");
            }
        };
    }

    @Test
    public void receiverReplaysTheLastStateAndReportsDownWhileDisabled() {
        NetworkReceiver receiver = new NetworkReceiver();
        List<String> heard = new ArrayList<>();
        receiver.addListener(listener(heard, "first"));
        // A broadcast without EXTRA_NETWORK_TYPE is ignored and no state is recorded.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(heard.isEmpty());
        receiver.onReceive(app, connectivityChange());
        assertEquals(List.of("first up"), heard);
        // A listener added after a state is known hears that state at once.
        receiver.addListener(listener(heard, "late"));
        assertEquals(List.of("first up", "late up"), heard);
        // While disabled, the receiver reports down to every listener whatever the network is. The
        // order across listeners is not fixed, which is why a set is compared.
        receiver.setNetworkDisabled(true);
        receiver.onReceive(app, connectivityChange());
        assertEquals(Set.of("first down", "late down"), Set.copyOf(heard.subList(2, heard.size())));
    }

    @Test
    public void tryAgainSaysStillOfflineOrOpensTheDashboard() {
        NetworkActivity network = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        setOnline(false);
        network.findViewById(ViewIds.btn_tryAgain).performClick();
        // Offline, the click shows the NoInternet2 string and starts nothing.
        assertEquals(app.getString(R.string.NoInternet2), ((TextView) network.findViewById(ViewIds.textView2)).getText().toString());
        assertTrue(started().isEmpty());
        setOnline(true);
        network.findViewById(ViewIds.btn_tryAgain).performClick();
        assertEquals(List.of(".app.MainActivity"), startedNames());
    }
}
