package cloud.fenvatia.dashboard.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.network.NetworkUtils;
import app.version.AppVersion;
import cloud.fenvatia.dashboard.R;
import cloud.fenvatia.dashboard.ViewIds;
import cloud.fenvatia.dashboard.request.KeyOfIdRequest;
import cloud.fenvatia.dashboard.util.ActivityUtils;

import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.HashMap;

/**
 * Shows a progress animation and a version line for SPLASH_TIME_OUT milliseconds, then routes by
 * connectivity. When connected, it fires KeyOfIdRequest and opens MainActivity with finish set;
 * otherwise it opens NetworkActivity without finishing. The delayed Runnable is posted on a
 * Handler owned by the activity, whose pending messages onDestroy clears.
 */
public final class SplashScreen extends BaseActivity {

  /**
   * This is the time to miliseconds until the splash screen duration ends.
   */
  public static final long SPLASH_TIME_OUT = 3000;

  private HashMap<Integer, View> viewCache;

  /**
   * Built without a Looper argument, so it binds to the thread creating the activity, and the
   * posted Runnable runs there.
   */
  private final Handler handler = new Handler();

  public View findCachedViewById(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }

    View view = this.viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.splash);
    ((DilatingDotsProgressBar) this.findCachedViewById(ViewIds.progress)).showNow();
    String versionName = AppVersion.INSTANCE.getVersionName(this);
    // For a version name of 2.1 this gives "Version 2.1 ", then the separator from
    // ActivityUtils.getSpace, then the credit text.
    String text = "Version " + versionName + " " + ActivityUtils
        .getSpace() + " by Example Co";
    AppCompatTextView introView = (AppCompatTextView) this.findCachedViewById(ViewIds.text_intro);
    introView.setText(text);
    this.handler.postDelayed(new Runnable() {

      @Override
      public final void run() {
        Class destinationActivity = null;
        boolean shouldFinish = false;
        // Connectivity is read when the timer fires, not in onCreate, so a connection lost during
        // the 3000 ms wait still leads to NetworkActivity.
        if (NetworkUtils.INSTANCE.isConnected(SplashScreen.this)) {
          KeyOfIdRequest keyOfIdRequest = new KeyOfIdRequest(SplashScreen.this);
          // The key request is queued and not awaited; MainActivity opens at once, and the key is
          // saved whenever the reply arrives.
          keyOfIdRequest.sendKeyRequest();
          destinationActivity = MainActivity.class;
          shouldFinish = true;
        } else {
          destinationActivity = NetworkActivity.class;
          shouldFinish = false;
        }

        ActivityUtils.launchActivity(SplashScreen.this, destinationActivity, shouldFinish);
      }
    }, SPLASH_TIME_OUT);
  }

  @Override
  protected void onDestroy() {
    // A splash left before its time opens nothing.
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }



}
