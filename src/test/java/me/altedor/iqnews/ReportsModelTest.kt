/*
 * Tests ReportsModel storage for SPORT_NEWS: ordering by date, the count of new reports that
 * updateReports returns, and skipping a source whose newest report is already known. It also
 * checks that AppDataDir.newDataDir creates a directory under its parent.
 */
package me.altedor.iqnews

import me.altedor.kt.tools.AppDataDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportsModelTest {

    private val model = ReportsModel(RuntimeEnvironment.getApplication(), SPORT_NEWS)
    private val date = IQDate()

    /**
     * The URL ends in the name, so changing only the title keeps the URL, and with it the report,
     * the same; the title defaults to the name.
     */
    private fun report(name: String, date: String, title: String = name) = ReportOutline(title, "", date, "", "https://www.skynewsarabia.com/sport/$name")

    @Test
    fun storesNewestFirstAndCountsOnlyUnknownReports() {
        val first = listOf(report("old", date.formatHoursBeforeNow(5)), report("undated", "?"), report("new", date.formatMinutesBeforeNow(1)))
        // All three are unknown, so 3 is returned.
        assertEquals(3, model.updateReports(listOf(ReportsSource("last_source_10", first))))
        // The unparsable "?" date sorts the undated report after both dated ones.
        assertEquals(listOf("new", "old", "undated"), model.getAllReports().map { it.title })

        val second = listOf(report("newer", date.formatMinutesBeforeNow(0)), report("new", date.formatMinutesBeforeNow(1)))
        // Only newer is counted; new is already stored.
        assertEquals(1, model.updateReports(listOf(ReportsSource("last_source_10", second))))
        assertEquals(listOf("newer", "new", "old", "undated"), model.getAllReports().map { it.title })
        // ReportsProvider reads the same stored set, which now holds 4 reports.
        assertEquals(4, ReportsProvider(RuntimeEnvironment.getApplication(), SPORT_NEWS).reportsCount())
    }

    @Test
    fun skipsASourceWhoseNewestReportIsKnown() {
        model.updateReports(listOf(ReportsSource("last_source_10", listOf(report("a", date.formatHoursBeforeNow(1))))))
        // The first entry matches the stored a in URL and date but has a new title, and b is
        // unknown. Because the source's first report is known, b is dropped too and 0 is returned.
        val again = listOf(report("a", date.formatHoursBeforeNow(1), "changed"), report("b", date.formatHoursBeforeNow(2)))
        assertEquals(0, model.updateReports(listOf(ReportsSource("last_source_10", again))))
        assertEquals(listOf("a"), model.getAllReports().map { it.title })
    }

    @Test
    fun aNewDataDirIsMadeInsideItsParent() {
        val app = RuntimeEnvironment.getApplication()
        val dir = AppDataDir(app, "reports_content").newDataDir("images")
        assertEquals(File(app.filesDir, "reports_content/images"), dir.file)
        assertTrue(dir.file.isDirectory)
    }
}
