/*
 * Turns incoming Firebase data messages into tappable, high-priority notifications that open
 * MainActivity. onMessageReceived accepts only messages with an "fcm" entry and picks a target
 * url, falling back to the portal login page. It puts that url into an Intent and passes the text,
 * a time-derived id and the intent to showNotification. showNotification gets a builder from
 * createNotificationBuilder and posts the result. Nothing is kept between messages.
 */
package cloud.fenvatia.dashboard.fireBase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import cloud.fenvatia.dashboard.R
import cloud.fenvatia.dashboard.app.MainActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Objects

class CustomFireBaseMessagingService : FirebaseMessagingService() {

    /**
     * Runs once per message. On API 26 and up it registers the high-importance channel each time,
     * and the platform accepts re-creating an existing channel id. Older versions use the builder
     * without a channel.
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder {
        val notifBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = "channel-01"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, "IYC Dashboard", importance
            )
            (Objects.requireNonNull(
                getSystemService(Context.NOTIFICATION_SERVICE)
            ) as NotificationManager).createNotificationChannel(
                channel
            )
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        } else {
            NotificationCompat.Builder(this)
        }
        return notifBuilder
    }

    private fun showNotification(text: String, notificationId: Int, intent: Intent) {
        val builder = createNotificationBuilder()
        val largeIcon = ContextCompat.getDrawable(
            this, R.mipmap.ic_launcher
        )
        // The large icon is set only when the launcher drawable resolves. Otherwise the
        // notification shows just the small icon.
        if (largeIcon != null) {
            builder.setLargeIcon(
                (largeIcon as BitmapDrawable).bitmap
            )
        }
        builder.setSmallIcon(R.drawable.small_icon)
        builder.setContentText(text)
        builder.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        builder.setAutoCancel(true)
        builder.setContentTitle(
            resources.getString(R.string.app_name)
        )
        // The notification id is also the PendingIntent request code, so each notification keeps
        // its own intent. Because FLAG_UPDATE_CURRENT is set, reusing a code would overwrite the
        // url extra of the earlier notification.
        builder.setContentIntent(
            PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        // Posting with an id that is already showing replaces that notification instead of adding
        // a new one.
        NotificationManagerCompat.from(this).notify(notificationId, builder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages without a data payload, such as notification-only ones, stop here.
        if (remoteMessage.data.isEmpty()) {
            return
        }
        val data = HashMap(remoteMessage.data)
        if (data.containsKey("fcm")) {
            val message = data["fcm"].toString()
            Log.e("FireBase HERE", "FBC: $message")

            var url = data["url"].toString()
            // A url of "empty" or an empty string sends the user to the login page.
            if (url == "empty" || url == "") {
                url = "https://portal.example/user/login"
            }

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("url", url)
            try {
                // Time-based id so each message gets its own notification
                val notificationId = (System.currentTimeMillis() - 1_000_000_000).toInt()
                showNotification(message, notificationId, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
