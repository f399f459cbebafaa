/*
 * A WebView client that shows the loading indicator through SwipeRefreshCallBack and sends every
 * navigation through handleUrl. handleUrl matches substrings of the URL in a fixed order. Copy,
 * invite and tel links go to UrlEventListener, and Play Store links open an external activity.
 * page:in and page:out switch the swipe-to-refresh layout, and every other link loads in the same
 * view, with portal login links getting a device query added.
 */
package cloud.fenvatia.dashboard.webClient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.NetworkUtils;
import app.version.AppVersion;

import cloud.fenvatia.dashboard.util.ActivityUtils;
import cloud.fenvatia.dashboard.util.AppConfig;
import cloud.fenvatia.dashboard.util.PreferenceUtilsKt;
import cloud.fenvatia.dashboard.util.UdidEncryptorKt;

public final class DashboardWebViewClient extends WebViewClient {

    /**
     * Shared with FileChooserChromeClient, which also clears loading when progress reaches 100.
     */
    private final SwipeRefreshCallBack swipeRefreshCallBack;
    private final UrlEventListener eventListener;
    private final Activity activity;
    private final SwipeRefreshLayout swipeRefreshLayout;
    public DashboardWebViewClient(SwipeRefreshCallBack swipeRefreshLayoutCallBack, UrlEventListener eventFromURL, Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshCallBack = swipeRefreshLayoutCallBack;
        this.eventListener = eventFromURL;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.swipeRefreshCallBack.setLoading(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        System.out.print("onPageStarted");
        this.swipeRefreshCallBack.setLoading(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.print("shouldOverrideUrlLoading");
        handleUrl(view, url);
        // Returning true stops the WebView from navigating by itself, so any link that should load
        // must be loaded by handleUrl.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (error != null) {
            System.out.print("DashboardWebViewClient  errorCode = " + error.getErrorCode());
        }
    }

    private void handleUrl(WebView webView, String url) {
        UrlEvent urlEvent;
        if (url.contains("copy")) {
            // Every "copy:" is removed, so "copy:ABC123" reaches the listener as "ABC123"; a URL
            // that contains "copy" without the colon is passed on unchanged.
            this.eventListener.onUrlEvent(UrlEvent.Copy, url.replace("copy:", ""));
        } else if (url.contains("logout")) {
            // Passing true also deletes the disk cache, not just the memory cache, before the
            // logout page loads.
            webView.clearCache(true);
            webView.loadUrl(url);
        } else if (url.contains("refresh:")) {
            webView.reload();
        } else {
            if (url.contains("invite:")) {
                urlEvent = UrlEvent.Invite;
            } else if (url.contains("tel:")) {
                urlEvent = UrlEvent.Tel;
            } else if (url.contains("play.google")) {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return;
            } else if (url.contains("page:in")) {
                // Inside a page the swipe gesture is turned off and any running spinner is
                // stopped; page:out turns the gesture back on and starts the spinner.
                this.swipeRefreshLayout.setEnabled(false);
                this.swipeRefreshLayout.setRefreshing(false);
                return;
            } else if (url.contains("page:out")) {
                this.swipeRefreshLayout.setEnabled(true);
                this.swipeRefreshLayout.setRefreshing(true);
                return;
            } else {
                if (url.contains("login") && ActivityUtils.isPortalUrl(url)) {
                    // Only portal links get the device query. The wi-fi value falls back to 1 when
                    // the state is unknown (-1).
                    AppConfig.INSTANCE.setDeviceQuery("?udId=" + UdidEncryptorKt.encrypt(this.activity, PreferenceUtilsKt.getPreference(this.activity, "https://api.service.example/prod/update-udid", "NA")) + "&device_type=1&version=" + AppVersion.INSTANCE.getVersionName(this.activity) + "&wi-fi=" + (NetworkUtils.INSTANCE.getConnectionType(this.activity) != -1 ? NetworkUtils.INSTANCE.getConnectionType(this.activity) : 1));
                    url = url + AppConfig.INSTANCE.getDeviceQuery();
                }
                // Plain links, and login links with the query added, load in the same view; they
                // never reach the listener.
                webView.loadUrl(url);
                return;
            }
            // Only the Invite and Tel branches reach this line.
            this.eventListener.onUrlEvent(urlEvent, url);
        }
    }
}
