/*
 * Tests the messaging service's notifications. A message with an fcm field posts one notification
 * whose tap opens MainActivity with the message's url. A message without fcm posts nothing, and
 * the url value "empty" is replaced by LOGIN.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cloud.fenvatia.dashboard.app.MainActivity;
import cloud.fenvatia.dashboard.fireBase.CustomFireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class NotificationTest extends AppTest {
    private List<Notification> deliver(Map<String, String> data) {
        Robolectric.setupService(CustomFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // getAllNotifications returns everything posted so far in the test, so the lists from
        // successive calls accumulate.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageWithFcmShowsANotificationThatOpensItsUrl() {
        List<Notification> shown = deliver(Map.of("fcm", "Invoice paid", "url", "https://portal.example/user/invoices/4"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Invoice paid", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is fixed, while the text is the fcm value.
        assertEquals("Dashboard", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://portal.example/user/invoices/4", tap.getStringExtra("url"));
    }

    @Test
    public void emptyUrlOpensLoginAndMessagesWithoutFcmShowNothing() {
        assertTrue(deliver(Map.of()).isEmpty());
        assertTrue(deliver(Map.of("url", "https://portal.example/user/invoices/4")).isEmpty());
        // The first two messages posted nothing, so index 0 is this message's notification.
        Notification notification = deliver(Map.of("fcm", "Hello", "url", "empty")).get(0);
        assertEquals(LOGIN, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
