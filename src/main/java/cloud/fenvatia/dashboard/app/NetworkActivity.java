/*
 * Shows a no-connection screen and moves on to MainActivity when the network returns. That happens
 * either when the user taps retry and a direct connectivity check passes, or when NetworkReceiver
 * reports availability through onNetworkAvailable. The activity is the receiver's listener and
 * also owns its registration, so it subscribes in the constructor and in onRestart and removes
 * both in onStop. An optional boolean "network" intent extra is handed to the receiver before
 * registration.
 */
package cloud.fenvatia.dashboard.app;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.network.NetworkUtils;
import cloud.fenvatia.dashboard.R;
import cloud.fenvatia.dashboard.ViewIds;
import cloud.fenvatia.dashboard.network.NetworkReceiver;
import cloud.fenvatia.dashboard.util.ActivityUtils;
import core.android.common.network.NetworkStateListener;

import java.util.HashMap;

/**
 * Android screen that notifies the user of lack
 * on connection and retries upon Internet availability.
 */
public final class NetworkActivity extends BaseActivity implements NetworkStateListener {

  /**
   * Field initializers run before this body, so networkReceiver already exists here even though it
   * is declared further down.
   */
  public NetworkActivity() {
    networkReceiver.addListener(this);
  }

  private boolean networkAvailable = false;
  private final NetworkReceiver networkReceiver = new NetworkReceiver();

  private HashMap<Integer, View> viewCache;


  /**
   * Each id is looked up once and then served from the map. A null lookup result is stored too,
   * but get returns null for it, so that id is looked up again on the next call.
   */
  public View findCachedViewById(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      viewCache.put(viewId, view);
    }
    return view;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_network);
    if (this.getIntent().hasExtra("network")) {
      this.networkAvailable = this.getIntent().getBooleanExtra("network", true);
      this.networkReceiver.setNetworkDisabled(this.networkAvailable);
    }

    // Paired with unregisterReceiver in onStop; onRestart registers it again.
    this.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    AppCompatButton tryAgainButton = (AppCompatButton) this.findCachedViewById(ViewIds.btn_tryAgain);
    tryAgainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Retry checks connectivity itself instead of waiting for the receiver. On failure it only
        // replaces the message text, and on success it opens MainActivity with the finish flag
        // set.
        if (!NetworkUtils.INSTANCE.isConnected(NetworkActivity.this)) {
          AppCompatTextView messageView = (AppCompatTextView) NetworkActivity.this.findCachedViewById(ViewIds.textView2);
          messageView.setText(NetworkActivity.this.getString(R.string.NoInternet2));
        } else {
          ActivityUtils.launchActivity(NetworkActivity.this, MainActivity.class, true);
        }
      }
    });
  }

  @Override
  public void onNetworkAvailable() {
    // Invoked through NetworkStateListener; passes false as the finish flag, unlike the retry
    // button.
    ActivityUtils.launchActivity(this, MainActivity.class, false);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    this.networkReceiver.addListener(this);
    this.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
  }

  @Override
  protected void onStop() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
    // and any exception here is ignored so that super.onStop still runs.
    try {
      this.networkReceiver.removeListener(this);
      this.unregisterReceiver(this.networkReceiver);
    } catch (Exception e) {
    }
    super.onStop();
  }

  @Override
  public void onNetworkUnavailable() {
  }
}
