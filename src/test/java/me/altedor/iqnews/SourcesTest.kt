/*
 * Feeds hand-written listing HTML or RSS to each ReportCenter source class and checks the titles,
 * absolute URLs, image URLs and date strings they yield. Relative dates are checked as minutes
 * before now through IQDate.minutesBeforeNow, and unreadable dates come out as empty strings.
 * DateTextHandler is also tested directly on relative and day-month-year text.
 */
package me.altedor.iqnews

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

/** The listing formats of the sources and their date rules; a broken item is skipped. */
@RunWith(RobolectricTestRunner::class)
class SourcesTest {

    private val center = ReportCenter(RuntimeEnvironment.getApplication())
    private val iq = IQDate()
    /**
     * Discards results; the tests read source.reports or the list that getReports returns.
     */
    private val ignore: ReportSourceCallback = { _, _ -> }

    @Test
    fun almirbadReadsMinutesAndHoursText() {
        val source = center.Source1(ignore)
        source.handle("""<table><tr><td><ul>
            <li><a href="https://www.almirbad.com/detail/1"><img src="https://www.almirbad.com/1.png" /></a><h2> one </h2><span>منذ 5 دقيقة</span></li>
            <li><a href="https://www.almirbad.com/detail/2"><img src="https://www.almirbad.com/2.png" /></a><h2>two</h2><span>منذ 3 ساعة</span></li>
            <li><a href="https://www.almirbad.com/detail/3"><img src="https://www.almirbad.com/3.png" /></a><h2>three</h2><span>منذ 90 دقيقة</span></li>
            <li><a href="https://www.almirbad.com/ads/4"><img src="https://www.almirbad.com/4.png" /></a><h2>advert</h2><span>منذ 1 ساعة</span></li>
            </ul></td></tr></table>""")
        // Title whitespace is trimmed; the advert, the only item whose link is not under /detail/,
        // is left out.
        assertEquals(listOf("one", "two", "three"), source.reports.map { it.title })
        assertEquals("https://www.almirbad.com/detail/1", source.reports[0].reportUrl)
        assertEquals("https://www.almirbad.com/1.png", source.reports[0].image)
        // The 5-minute and 3-hour texts become 5 and 180 minutes before now.
        assertEquals(5L, iq.minutesBeforeNow(source.reports[0].date))
        assertEquals(180L, iq.minutesBeforeNow(source.reports[1].date))
        // The 90-minute text yields an empty date, but the item is still kept.
        assertEquals("", source.reports[2].date)
    }

    /**
     * Card markup with the image path in the Pic div's background-image, a title block, and a
     * stamp inside InfoProgress.
     */
    private fun card(title: String, stamp: String) = """<div class="InfoOnCard">
        <div class="Pic" style="background-image:url(/images/1.png)">&nbsp;</div>
        $title<div class="InfoProgress"><div>$stamp</div></div></div>"""

    @Test
    fun alsumariaReadsItsTimeAndDateStamp() {
        val source = center.Source16(ignore)
        source.handle("<html>" +
            card("""<div class="MainTitle"><a href="/news/1/a"> </a><a href="/news/1/a">first</a></div>""", "9:15 | 2026-12-17") +
            card("", "10:00 | 2026-12-16") +
            card("""<div class="MainTitle"><a href="/news/3/c">third</a></div>""", "9:15 2026-12-15") + "</html>")
        // The second card has no title and is dropped; in the first, the link with blank text is
        // passed over for the one with text.
        assertEquals(listOf("first", "third"), source.reports.map { it.title })
        assertEquals("https://www.alsumaria.tv/news/1/a", source.reports[0].reportUrl)
        // Relative paths in links and background-image are made absolute on the site's host.
        assertEquals("https://www.alsumaria.tv/images/1.png", source.reports[0].image)
        // A time-bar-date stamp becomes an RFC 1123-style string at 09:15 on that day; the seconds
        // are not compared.
        assertTrue(source.reports[0].date, source.reports[0].date.startsWith("Thu, 17 Dec 2026 09:15:"))
        // The third card's stamp has no bar separator, so its date is empty.
        assertEquals("", source.reports[1].date)
    }

    @Test
    fun skyNewsReadsRelativeAndDayMonthYearDates() {
        // The expected value subtracts 3 hours from now the same way, so both day and hour still
        // match across a day boundary.
        val hoursAgo = center.DateTextHandler("قبل 3 ساعات").time
        val expected = iq.nowCalendar().apply { add(Calendar.HOUR_OF_DAY, -3) }
        assertEquals(listOf(expected[Calendar.DAY_OF_MONTH], expected[Calendar.HOUR_OF_DAY]), listOf(hoursAgo.day, hoursAgo.hour))
        // Day, Arabic month name, year; the months must come out as 12 and 4.
        for ((text, month) in listOf("16 ديسمبر 2026" to 12, "5 ابريل 2025" to 4)) {
            val date = center.DateTextHandler(text).time
            assertEquals(listOf(text.substringBefore(" ").toInt(), month, text.substringAfterLast(" ").toInt()), listOf(date.day, date.month, date.year))
        }
        // An unrecognized month name still yields a time, set in the current year instead of the
        // year written.
        val unknown = center.DateTextHandler("16 Decembre 2020").time
        assertEquals(iq.nowCalendar()[Calendar.YEAR], unknown.year)

        val reports = center.Source3(ignore).getReports("""<div class="comp_1">
            <div class="comp_1_item"><a href="/technology/1-a"><picture><img src="https://www.skynewsarabia.com/1.png" /></picture></a><h3>one</h3><span class="content_list_item_date">16 ديسمبر 2026</span></div>
            <div class="comp_1_item"><a href="/technology/2-b"><picture><img src="https://www.skynewsarabia.com/2.png" /></picture></a><span class="content_list_item_date">15 ديسمبر 2026</span></div>
            </div>""")
        // The item without an h3 title is dropped.
        assertEquals(listOf("one"), reports.map { it.title })
        assertEquals("https://www.skynewsarabia.com/technology/1-a", reports[0].reportUrl)
        // The day-month-year text becomes a string that starts with that day's weekday and date.
        assertTrue(reports[0].date, reports[0].date.startsWith("Wed, 16 Dec 2026 "))

        // Forces the default zone to UTC for the relative case and restores it in finally, so
        // later tests see the device zone again.
        val deviceZone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            val recent = center.Source3(ignore).getReports("""<div class="comp_1">
                <div class="comp_1_item"><a href="/technology/3-c"><picture><img src="https://www.skynewsarabia.com/3.png" /></picture></a><h3>three</h3><span class="content_list_item_date">قبل 3 ساعات</span></div>
                </div>""")
            // The 3-hours-ago text becomes 180 minutes before now.
            assertEquals(180L, iq.minutesBeforeNow(recent[0].date))
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    @Test
    fun aljazeeraTakesTheDateFromTheLinkPath() {
        val reports = center.Source6(ignore).getReports("""<html>
            <article><img src="/images/1.png" /><h3><a href="/news/scienceandtechnology/2026/12/17/a"><span>one</span></a></h3></article>
            <article><img src="/images/2.png" /><h3><a href="/news/scienceandtechnology/b">two</a></h3></article>
            <article><img src="/images/3.png" /><h3><a href="/news/scienceandtechnology/c"><span>three</span></a></h3></article>
            </html>""")
        // two has its text directly in the link with no span, so it is dropped.
        assertEquals(listOf("one", "three"), reports.map { it.title })
        assertEquals("https://www.aljazeera.net/news/scienceandtechnology/2026/12/17/a", reports[0].reportUrl)
        assertEquals("https://www.aljazeera.net/images/1.png", reports[0].image)
        // The date comes from the year, month and day segments of the link path, at midnight; a
        // link without them gives an empty date.
        assertTrue(reports[0].date, reports[0].date.startsWith("Thu, 17 Dec 2026 00:00:"))
        assertEquals("", reports[1].date)
    }

    @Test
    fun alarabiyaRewritesItsOffset() {
        val item = { title: String, date: String, image: String -> """<item><title>$title</title><link>https://www.alarabiya.net/$title</link>
            <pubDate>$date</pubDate>$image</item>""" }
        val image = """<media:content url="https://www.alarabiya.net/1.png" />"""
        val reports = center.Source5(ignore).getReports("<rss><channel>" +
            item("one", "Thu, 17 Dec 2026 12:30:00 +0400", image) +
            item("two", "Wed, 16 Dec 2026 08:00:00 +0400", "") +
            item("three", "Tue, 15 Dec 2026 08:00:00 +0000", image) + "</channel></rss>")
        // two has no media:content image, so it is dropped.
        assertEquals(listOf("one", "three"), reports.map { it.title })
        assertEquals("https://www.alarabiya.net/one", reports[0].reportUrl)
        assertEquals("https://www.alarabiya.net/1.png", reports[0].image)
        // A +0400 offset is rewritten as GMT+03:00 with the clock time unchanged, while +0000
        // passes through as written.
        assertEquals("Thu, 17 Dec 2026 12:30:00 GMT+03:00", reports[0].date)
        assertEquals("Tue, 15 Dec 2026 08:00:00 +0000", reports[1].date)
    }
}
