/*
 * Robolectric tests for ReportWindow, the screen opened from a report row. Each test builds it
 * with the URL and image extras and waits until the toolbar title is filled. It then reads the
 * HTML last loaded into the WebView through its shadow. The tests check each site's title, toolbar
 * colour and kept or removed page parts. They also check that the fetched page is stored in the
 * reports_content AppDataDirMap and read from there on a later open. Finally they cover the
 * removal of the progress view and the javascript video handler.
 */
package me.altedor.iqnews

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import me.altedor.kt.tools.AppDataDirMap
import me.altedor.kt.tools.Streams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import stubs.NewsSites
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportWindowTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun sites() = NewsSites.start()

    /** Opens the report as a tapped row does and waits until its page is shown. */
    private fun open(url: String): ReportWindow {
        // The image extra is empty because only the page and toolbar are checked.
        val intent = Intent(context, ReportWindow::class.java).putExtra(URL_KEY, url).putExtra(REPORT_IMAGE, "")
        val window = Robolectric.buildActivity(ReportWindow::class.java, intent).setup().get()
        // A filled toolbar title is taken as the sign the page was shown; after 10 seconds the
        // window is returned as it is, and the asserts fail instead.
        val deadline = System.currentTimeMillis() + 10000
        while (window.findViewById<TextView>(R.id.toolbar_title).text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return window
    }

    /**
     * Only the most recent loadDataWithBaseURL call is visible, so a second load replaces what the
     * first showed.
     */
    private fun page(window: ReportWindow): ShadowWebView.LoadDataWithBaseURL =
        shadowOf(window.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL

    @Test
    fun showsTheCleanedArticleAndReadsItFromTheCacheNextTime() {
        val url = "https://www.skynewsarabia.com/technology/1001-robot"
        val window = open(url)
        assertEquals("Sky News Arabic", window.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The toolbar background must be a ColorDrawable, or the cast throws.
        assertEquals(context.getColor(R.color.red), (window.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
        val shown = page(window).data
        assertTrue(shown.contains("روبوت يساعد في الجراحة") && shown.contains("طور باحثون روبوتا"))
        // The article text must be present and this string absent after cleaning.
        assertFalse(shown.contains("سكاي نيوز عربية"))
        // The path is relative to the test's working directory; the cache must hold the raw page
        // exactly as served, not the cleaned HTML.
        val served = File("stubs/sites/www.skynewsarabia.com/technology/1001-robot").readText()
        assertEquals(served, Streams.textOf(AppDataDirMap(context, "reports_content").asInputStream(url)))

        // Replacing the cached copy and opening again shows the replaced text, which proves the
        // second open reads the cache instead of fetching.
        AppDataDirMap(context, "reports_content").store(url, served.replace("روبوت يساعد في الجراحة", "نسخة محفوظة"))
        assertTrue(page(open(url)).data.contains("نسخة محفوظة"))
    }

    @Test
    fun aSecondPageStartFindsTheProgressViewGone() {
        val window = open("https://www.skynewsarabia.com/technology/1001-robot")
        val webview = window.findViewById<WebView>(R.id.webview)
        // Calls onPageStarted directly twice; the second call must not fail now that progress_wrap
        // is already detached.
        repeat(2) { shadowOf(webview).webViewClient.onPageStarted(webview, "about:blank", null) }
        assertNull(window.findViewById<View>(R.id.progress_wrap))
    }

    @Test
    fun eachSiteGetsItsHandler() {
        // Each row holds the URL, toolbar title, colour resource and a snippet the cleaned page
        // must keep; the row is destructured from a List<Any>, hence the casts below. For the last
        // site the snippet is the script call to the youtubeHandler bridge that the next test
        // invokes.
        for ((url, name, color, text) in listOf(
            listOf("https://www.alghadpress.com/news/3001/parliament", "Alghad Press", R.color.red, "عقد مجلس النواب"),
            listOf("https://www.alarabiya.net/technology/2026/12/17/ai-model", "Alarabia Arabic", R.color.black, "يفهم اللغة العربية"),
            listOf("https://www.aljazeera.net/news/scienceandtechnology/2026/12/17/new-phone", "Aljazeera Arabic", R.color.blue2, "كشفت شركة عن هاتف"),
            listOf("https://www.alsumaria.tv/news/2001/local-roads", "Alsumaria News", R.color.red, "حملة لتأهيل الطرق"),
            listOf("https://www.almirbad.com/detail/101", "Almirbad", R.color.orange, "youtubeHandler.openWindow(ifr.src)"))) {
            val window = open(url as String)
            assertEquals(name, window.findViewById<TextView>(R.id.toolbar_title).text.toString())
            assertEquals(context.getColor(color as Int), (window.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
            val shown = page(window).data
            // The URL is the assertion message, so a failure names the site; the page must begin
            // with an html tag that carries attributes.
            assertTrue(url, shown.startsWith("<html ") && shown.contains(text as String))
            // No element classed nav, menu or header may survive cleaning on any site.
            assertFalse(url, shown.contains("class=\"nav\"") || shown.contains("class=\"menu\"") || shown.contains("class=\"header\""))
        }
    }

    @Test
    fun almirbadVideoButtonOpensTheVideoWindow() {
        val window = open("https://www.almirbad.com/detail/101")
        // Fetches the object registered on the WebView under the youtubeHandler name.
        val handler = shadowOf(window.findViewById<WebView>(R.id.webview)).getJavascriptInterface("youtubeHandler")
        // Calls openWindow by reflection, as page script would; isAccessible lets the call through
        // even if the object's class is not public.
        handler.javaClass.getMethod("openWindow", String::class.java).apply { isAccessible = true }.invoke(handler, "https://www.youtube.com/embed/bridge101")
        val started = shadowOf(window).nextStartedActivity
        assertEquals(YoutubeVideoWindow::class.java.name, started.component!!.className)
        // The embed URL is handed on unchanged.
        assertEquals("https://www.youtube.com/embed/bridge101", started.getStringExtra(EXTRA_YOUTUBE_VIDEO_EMBED_URL))
    }
}
