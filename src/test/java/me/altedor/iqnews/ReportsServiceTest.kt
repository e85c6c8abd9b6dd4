/*
 * Tests a full ReportCenter fetch over every category, and a ReportsService round. The round posts
 * a notification or not depending on the visible and notifications-off settings, and it schedules
 * the next run with AlarmManager. One extra check confirms that NotificationHelper keeps a
 * supplied RemoteViews as the content view.
 */
package me.altedor.iqnews

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import me.altedor.kt.tools.NotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.NewsSites
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReportsServiceTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun sites() = NewsSites.start()

    private fun fetch(): Int {
        // fetch delivers its count through a callback, so a one-slot blocking queue hands the
        // value back; poll waits up to 30 seconds and the !! fails the test on a timeout.
        val counts = ArrayBlockingQueue<Int>(1)
        ReportCenter(context).fetch { counts.add(it) }
        return counts.poll(30, TimeUnit.SECONDS)!!
    }

    @Test
    fun fetchStoresEveryCategoryAndCountsOnlyNewReports() {
        // 24 new reports on the first fetch, six for each of the four categories checked below.
        assertEquals(24, fetch())
        val urls = { id: Int -> ReportsModel(context, id).getAllReports().map { it.reportUrl } }
        // LOCAL_NEWS is compared in stored order; the other categories are compared sorted, or by
        // count and URL path only.
        assertEquals(listOf(
            "https://www.almirbad.com/detail/101", "https://www.almirbad.com/detail/102",
            "https://www.alsumaria.tv/news/2101/economy-oil", "https://www.alsumaria.tv/news/2001/local-roads",
            "https://www.alsumaria.tv/news/2002/local-schools", "https://www.alsumaria.tv/news/2102/economy-dinar"), urls(LOCAL_NEWS))
        assertEquals(listOf(
            "https://www.alarabiya.net/technology/2026/12/16/chips", "https://www.alarabiya.net/technology/2026/12/17/ai-model",
            "https://www.aljazeera.net/news/scienceandtechnology/2026/12/15/space-probe",
            "https://www.aljazeera.net/news/scienceandtechnology/2026/12/17/new-phone",
            "https://www.skynewsarabia.com/technology/1001-robot", "https://www.skynewsarabia.com/technology/1002-battery"),
            urls(TECHNOLOGY_NEWS).sorted())
        assertEquals(6, urls(BUSSINESS_NEWS).size)
        assertTrue(urls(BUSSINESS_NEWS).all { it.contains("/business/") || it.contains("/aswaq/") || it.contains("/ebusiness/") })
        assertEquals(6, urls(SPORT_NEWS).size)
        assertTrue(urls(SPORT_NEWS).all { it.contains("/sport/") })
        // A second fetch finds every report known and returns 0.
        assertEquals(0, fetch())
    }

    /** Runs the service as Android would: started, then destroyed once it stopped itself. */
    private fun serviceRound(): NotificationManager {
        // startCommand(0, 1) passes no flags and start id 1.
        val controller = Robolectric.buildService(ReportsService::class.java).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 30000
        // Waits up to 30 seconds for the service to stop itself; the assert after it fails if it
        // never did.
        while (!shadowOf(controller.get()).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // Destroys only after the self-stop, in the order the system would use.
        controller.destroy()
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Test
    fun roundNotifiesWhileHiddenAndSetsTheNextRun() {
        // Targets API level S, where pending intents must declare their mutability; the content
        // intent is checked to be immutable.
        context.applicationInfo.targetSdkVersion = Build.VERSION_CODES.S
        val before = System.currentTimeMillis()
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(serviceRound()).allNotifications.single()
        assertEquals(context.getString(R.string.notification_title), notification.extras.getString("android.title"))
        assertEquals(context.getColor(R.color.green), notification.color)
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // The alarm must fire REPORTS_FETCH_ITERATION_TIME after some moment within the round,
        // bounded by the times taken before and after it.
        assertTrue(alarm.triggerAtTime in before + REPORTS_FETCH_ITERATION_TIME..System.currentTimeMillis() + REPORTS_FETCH_ITERATION_TIME)
        assertEquals(ReportsService::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun helperWithItsDefaultColourKeepsTheCustomView() {
        val view = RemoteViews(context.packageName, R.layout.report_outline_image)
        // Built with the helper's default colour; the same RemoteViews object must come back as
        // the content view.
        val notification = NotificationHelper(context, channelId = "c", icon = R.drawable.ic_stat_name, title = "t", text = "x",
            view = view, resultIntent = Intent(), channelName = R.string.notification_channel_name,
            channelDescription = R.string.notification_channel_description).build()
        assertSame(view, notification.contentView)
    }

    @Test
    fun noNotificationWhileTheMainScreenIsVisible() {
        // With the main screen marked visible, the round still runs to its self-stop but posts
        // nothing.
        AppSettingsData(context).visible = true
        assertTrue(shadowOf(serviceRound()).allNotifications.isEmpty())
    }

    @Test
    fun noNotificationWhenSwitchedOff() {
        // With notifications switched off, nothing is posted either.
        AppSettingsData(context).isNotificationsDisabled = true
        assertTrue(shadowOf(serviceRound()).allNotifications.isEmpty())
    }
}
