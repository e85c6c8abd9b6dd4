/*
 * Robolectric tests for the main screen. Reports are written through ReportsModel before the
 * activity is built. Rows are then read from the RecyclerView after idling the main looper and
 * forcing a layout pass. The tests cover the per-tab lists, the share, more and row-tap intents,
 * and the relative date text from ReportsAdapterWrapper. They also cover the progress view that
 * stays until reports arrive, and the restart that follows a theme change.
 */
package me.altedor.iqnews

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.NewsSites

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * One IQDate builds every stored date and every formatter input, so all of them are relative
     * to the moment the test runs.
     */
    private val date = IQDate()

    @Before
    fun sites() = NewsSites.start()

    /**
     * Seeds two LOCAL_NEWS reports and one SPORT_NEWS report; the first title holds &quot;
     * entities, which the list must show as plain quotes.
     */
    private fun store() {
        val context = RuntimeEnvironment.getApplication()
        ReportsModel(context, LOCAL_NEWS).updateReports(listOf(ReportsSource("last_source_1", listOf(
            ReportOutline("امطار &quot;غزيرة&quot;", "https://www.almirbad.com/images/news.png", date.formatMinutesBeforeNow(5), "", "https://www.almirbad.com/detail/102"),
            ReportOutline("جسر جديد", "https://www.alsumaria.tv/images/news.png", date.formatHoursBeforeNow(3), "", "https://www.alsumaria.tv/news/2001/local-roads")))))
        ReportsModel(context, SPORT_NEWS).updateReports(listOf(ReportsSource("last_source_10", listOf(
            ReportOutline("تعادل مثير", "https://www.skynewsarabia.com/images/news.png", date.formatHoursBeforeNow(50), "", "https://www.skynewsarabia.com/sport/3001-derby")))))
    }

    /**
     * Returns the name, title and date text of each bound row, in on-screen order.
     */
    private fun rows(activity: MainActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.listview)
        // Runs pending main-looper work so adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle()
        // A RecyclerView only creates children during layout, so an exact 1080 by 4000 pass is
        // forced; rows beyond that height would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { i ->
            listOf(R.id.name, R.id.title, R.id.date).map { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun listsTheSelectedTabsReportsAndActsOnThem() {
        store()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The newer report comes first, and the entities in its title are decoded.
        assertEquals(listOf(listOf("المربد", "امطار \"غزيرة\"", "قبل 5 دقيقة"), listOf("السومرية", "جسر جديد", "قبل 3 ساعة")), rows(activity))

        // Selecting tab 1 switches the list to SPORT_NEWS; 50 hours shows as 2 days, so the day
        // count is truncated (50 / 24 = 2).
        activity.findViewById<TabLayout>(R.id.taps).getTabAt(1)!!.select()
        assertEquals(listOf(listOf("سكاي نيوز", "تعادل مثير", "قبل 2 يوم")), rows(activity))

        // The first row is kept so it can be tapped after the share and more clicks.
        val row = activity.findViewById<RecyclerView>(R.id.listview).getChildAt(0)
        row.findViewById<View>(R.id.share_wrap).performClick()
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, whose text is the
        // report URL.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://www.skynewsarabia.com/sport/3001-derby", send.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.more).performClick()
        assertEquals(Settings::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Tapping the row opens ReportWindow with the report URL and image as extras, the same
        // keys ReportWindowTest sends.
        row.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(ReportWindow::class.java.name, open.component!!.className)
        assertEquals("https://www.skynewsarabia.com/sport/3001-derby", open.getStringExtra(URL_KEY))
        assertEquals("https://www.skynewsarabia.com/images/news.png", open.getStringExtra(REPORT_IMAGE))
    }

    @Test
    fun datesReadAsArabicRelativeText() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wrapper is an inner class, so it is built from the activity with a LOCAL_NEWS
        // provider only to reach formatDateToUserReadable.
        val wrapper = activity.ReportsAdapterWrapper(activity.Provider(LOCAL_NEWS))
        // The pairs give the thresholds. Zero minutes gets the short text. 60 minutes stays in
        // minutes while 61 becomes 1 hour, and 24 hours is 1 day. 365 days stays in days while 366
        // reads as more than a year. A time 2 hours ahead reads like 61 minutes ago, and
        // unparsable text gives an empty string.
        assertEquals(listOf("قبل قليل", "قبل 60 دقيقة", "قبل 1 ساعة", "قبل 1 يوم", "قبل 365 يوم", "قبل اكثر من سنة", "قبل 1 ساعة", ""),
            listOf(date.formatMinutesBeforeNow(0), date.formatMinutesBeforeNow(60), date.formatMinutesBeforeNow(61), date.formatHoursBeforeNow(24),
                date.formatHoursBeforeNow(365 * 24), date.formatHoursBeforeNow(366 * 24), date.formatHoursBeforeNow(-2), "yesterday")
                .map { wrapper.formatDateToUserReadable(it) })
    }

    @Test
    fun emptyTabShowsProgressUntilReportsArrive() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With nothing stored for LOCAL_NEWS, the progress view shows at start.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_wrap).visibility)
        // Reports stored after the activity is running must reach the list without a restart.
        ReportsModel(context, LOCAL_NEWS).updateReports(listOf(ReportsSource("last_source_6", listOf(
            ReportOutline("هاتف جديد", "", date.formatMinutesBeforeNow(2), "", "https://www.aljazeera.net/news/scienceandtechnology/2026/12/17/new-phone")))))
        // Polls for up to 15 seconds, idling the main looper each time, until progress_wrap is
        // removed from the hierarchy rather than merely hidden.
        val deadline = System.currentTimeMillis() + 15000
        while (activity.findViewById<View>(R.id.progress_wrap) != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Runs even after the deadline passed, so a timeout shows up as a wrong row list.
        assertEquals(listOf(listOf("الجزيرة", "هاتف جديد", "قبل 2 دقيقة")), rows(activity))
    }

    @Test
    fun restartsInTheOtherThemeWhenTheChoiceChanged() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The theme setting changes while the activity is running.
        AppSettingsData(RuntimeEnvironment.getApplication()).isDarkThemeEnabled = true
        // Resuming after the change must finish this instance and start a fresh MainActivity.
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }
}
