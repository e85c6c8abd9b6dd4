/*
 * Runs one fetch per start through ReportCenter. When the fetch reports a count above zero and the
 * app is not visible, it posts a notification. It then stops itself. Each destroy sets an alarm
 * that starts the service again a minute later, so fetches repeat.
 */
package me.altedor.iqnews

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import me.altedor.kt.tools.NotificationHelper

/**
 * Milliseconds from destroy to the next start; 60000 is one minute.
 */
const val REPORTS_FETCH_ITERATION_TIME = 60000
class ReportsService : Service() {

    var appSettingsData: AppSettingsData? = null

    override fun onCreate() {
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        appSettingsData = AppSettingsData(this)
        try {
            ReportCenter(applicationContext).fetch {
                // Read again so visibility reflects the moment the fetch finished.
                appSettingsData = AppSettingsData(this)
                if (it > 0) {
                    // Notify only if not visible
                    if (appSettingsData != null) {
                        appSettingsData?.let {
                            if (!it.visible) {
                                sendNotification()
                            }
                        }
                    } else {
                        sendNotification()
                    }
                }
                // Stopping leads to onDestroy, which schedules the next run.
                this.stopSelf()
            }
        } catch (e: Exception) { this.stopSelf() }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun sendNotification() {
        // The user setting suppresses every notification from this service.
        if(appSettingsData?.isNotificationsDisabled == true)
            return

        val title = resources.getString(R.string.notification_title)
        val text = resources.getString(R.string.notification_description)

        val intent = Intent(applicationContext, MainActivity::class.java)
        NotificationHelper(
                this,
                0,
                "me.altedor.iqnews.NOTIFICATIONS_12045_",
                R.drawable.ic_stat_name,
                title,
                text,
                resultIntent = intent,
                color = R.color.green,
                channelName = R.string.notification_channel_name,
                channelDescription = R.string.notification_channel_description
        ).sendNotification()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Set up the next schedule
        val alarm: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(applicationContext, ReportsService::class.java)
        val pi = PendingIntent.getService(applicationContext, 0, i, 0)
        // RTC does not wake the device, and reusing the same PendingIntent replaces any alarm
        // still pending for it.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + REPORTS_FETCH_ITERATION_TIME, pi)
    }
}
