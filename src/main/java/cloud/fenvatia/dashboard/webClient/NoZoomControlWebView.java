/*
 * A WebView that keeps pinch-to-zoom but hides the on-screen zoom buttons; the constructor applies
 * this to every instance inflated from layout XML.
 */
package cloud.fenvatia.dashboard.webClient;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class NoZoomControlWebView extends WebView {
    public NoZoomControlWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupZoomControls();
    }

    private final void setupZoomControls() {
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }
}
