/*
 * Drives the dashboard's WebViewClient directly under Robolectric: each test hands it a URL or a
 * page event, then checks what the app did through the clipboard, the shadow WebView's loads and
 * reloads, started intents, the swipe container and alert dialogs. Before every test the setup
 * takes the web view and swipe layout from a fresh main activity, and open fails the test unless
 * the client claims the URL. main, webView, started, idle, app and LOGIN are inherited from
 * AppTest.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cloud.fenvatia.dashboard.app.MainActivity;
import com.karumi.dexter.DexterActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


public class WebClientTest extends AppTest {
    private WebView web;
    private WebViewClient client;
    private SwipeRefreshLayout swipe;

    @Before
    public void dashboard() {
        MainActivity main = main();
        web = webView(main);
        client = shadowOf(web).getWebViewClient();
        swipe = main.findViewById(ViewIds.swipeContainer);
    }

    /**
     * The returned URL is whatever the WebView loaded last, so for schemes that load nothing
     * (copy:, refresh:) it may be an earlier page and is ignored.
     */
    private String open(String url) {
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pageLinksAreHandledByWhatTheyContain() {
        open("copy:INV-2041");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV-2041", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A portal link that is not the login page loads unchanged, query included.
        assertEquals("https://portal.example/user/logout?next=login", open("https://portal.example/user/logout?next=login"));
        open("refresh:");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Store links leave the WebView and go out as a VIEW intent carrying the same URL.
        open("https://play.google.com/store/apps/details?id=example");
        Intent view = started().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example", view.getDataString());
        // page:in turns pull-to-refresh off; page:out turns it back on and starts the spinner at
        // once.
        open("page:in");
        assertFalse(swipe.isEnabled());
        open("page:out");
        assertTrue(swipe.isEnabled() && swipe.isRefreshing());
        // Only the portal's login page gains the udId query.
        assertTrue(open(LOGIN).startsWith(LOGIN + "?udId="));
        // The same login path on another host loads exactly as given, with no udId added.
        assertEquals("https://evil.example/user/login", open("https://evil.example/user/login"));
        assertEquals("https://portal.example/user/invoices", open("https://portal.example/user/invoices"));
    }

    @Test
    public void inviteSharesSubjectAndTextWithLineBreaks() {
        // Both "<br/>" and "</br>" become line breaks, and the trailing one is dropped, which
        // gives "Hello\nSee you".
        open("invite:{\"subject\": \"Join me\", \"other\": \"Hello<br/>See you</br>\"}");
        Intent chooser = started().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello\nSee you", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void telAsksForThePermissionThenConfirmsTheCall() {
        open("tel:5551234");
        // Without CALL_PHONE the first tel: link only opens Dexter's permission screen and shows
        // no dialog.
        assertEquals(DexterActivity.class.getName(), started().get(0).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        open("tel:5551234");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to call 5551234 ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the call intent is read.
        idle();
        Intent call = started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
    }

    @Test
    public void spinnerRunsWhileAPageLoads() {
        client.onPageStarted(web, LOGIN, null);
        assertTrue(swipe.isRefreshing());
        client.onPageFinished(web, LOGIN);
        assertFalse(swipe.isRefreshing());
        client.onPageStarted(web, LOGIN, null);
        // Reaching 100% progress also stops the spinner, even without onPageFinished.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(swipe.isRefreshing());
    }
}
