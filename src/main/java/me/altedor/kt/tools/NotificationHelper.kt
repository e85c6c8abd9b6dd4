/*
 * Builds and posts one high-priority notification from values fixed at construction. build() first
 * registers the channel through buildNotificationChannel on Android O and later, then configures a
 * NotificationCompat builder, attaches a pending intent that opens resultIntent and returns the
 * Notification. sendNotification posts that notification under notificationId, and cancel removes
 * it. cancelAllPrevNotifications clears all of the app's notifications and deletes the channel.
 * Every method uses the NotificationManager fetched when the object is created, and channelName
 * and channelDescription are string resource ids.
 */
package me.altedor.kt.tools

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class NotificationHelper(
    val context: Context, val notificationId: Int = 100, val channelId: String,
    val icon: Int, val title: String, val text: String, val view: RemoteViews? = null, val resultIntent: Intent,
    val color: Int = android.R.color.white, val channelName: Int, val channelDescription: Int
) {
    val mNotificationManager: NotificationManager = context.getSystemService(
        Context.NOTIFICATION_SERVICE
    ) as NotificationManager
    val resoures: Resources = context.resources

    fun build(): Notification {
        val notification = NotificationCompat.Builder(
            context, buildNotificationChannel()
        ).apply {
            setSmallIcon(icon)
            // If any call in this block throws, the builder still has the icon and falls back to
            // title and text, while setters that ran before the failure stay applied.
            try {
                setContentTitle(title).setContentText(text)
                setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH)
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setAutoCancel(true)
                setVisibility(Notification.VISIBILITY_PUBLIC).setCategory(Notification.CATEGORY_SERVICE)
                setStyle(NotificationCompat.BigTextStyle())
                setColorized(true)
                // color is a color resource id that is resolved here to an ARGB value, and it
                // defaults to the platform's white.
                setColor(ContextCompat.getColor(context, this@NotificationHelper.color))
                // The custom RemoteViews replaces the standard layout only when one was given.
                view?.let {
                    setContent(it)
                }
            } catch (ex: Exception) {
                setContentTitle(title).setContentText(text)
            }

        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every instance sharing this intent
        // replaces the extras of the earlier pending intent.
        // Immutable, as Android 12 and later require a mutability flag.
        notification.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))

        return notification.build()



    }

    fun sendNotification() {
        NotificationManagerCompat.from(context).apply {
            // build() runs on every send, so the channel is registered again and a new
            // Notification is made each time. Reusing notificationId updates the notification
            // already shown instead of adding another one.
            this.notify(notificationId, build())

        }
    }

    private fun buildNotificationChannel(): String {
        // Notification channels exist only from API 26, so on older versions nothing is registered
        // and the id is just returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.resources.getString(channelName)
            val description = context.resources.getString(channelDescription)
            val mChannel =
                NotificationChannel(
                    channelId,
                    name,
                    NotificationManager.IMPORTANCE_HIGH
                )
            mChannel.description = description
            mChannel.enableLights(true)
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(mChannel)
        }
        return channelId
    }

    fun cancelAllPrevNotifications() {
        mNotificationManager.cancelAll()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Because the channel is deleted here, the next build() creates it again before
            // posting.
            mNotificationManager.deleteNotificationChannel(channelId)
        }
    }

    fun cancel() {
        mNotificationManager.cancel(notificationId)
    }
}
