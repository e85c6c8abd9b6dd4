/*
 * Keeps report outlines for one id in two private storage sheets: one maps each report URL to the
 * Properties text of its outline, and the other holds a newline-separated URL index plus, for each
 * source name, the first report URL seen on the last run. updateReports passes every source
 * through updateSource and hands the combined result to storeReports. storeReports writes each
 * outline and puts URLs not yet in the index at its front. getAllReports, getAt, totalReportsCount
 * and getOutline walk that index in stored order and rebuild each ReportOutline from its text, all
 * while holding the instance lock.
 */
package me.altedor.iqnews

import android.content.Context

import java.io.ByteArrayOutputStream
import java.util.Properties

import me.altedor.kt.tools.PrivateStorageSheet
import me.altedor.tools.UTF8Decoder

/**
 * reportsId is part of every sheet name and index key, so models with different ids never share
 * data.
 */
class ReportsModel(val context: Context, val reportsId: Int = 0) {

    /**
     * Key is a report URL; value is that outline's Properties text.
     */
    var reportslist: PrivateStorageSheet = PrivateStorageSheet(context, "reports_list_$reportsId")
    /**
     * Turns report date strings into times for ordering.
     */
    var datefrm = IQDate()
    /**
     * Holds the "sorted_reports_<id>" URL index and, under each source name, the first report URL
     * seen for it.
     */
    var reportsData: PrivateStorageSheet = PrivateStorageSheet(context, "reports_data_$reportsId")

    /**
     * Returns how many URLs were added to the index, for example index "a\nb\n" plus reports a and
     * c adds only c, returns 1 and leaves "c\na\nb\n".
     */
    private fun storeReports(reports: List<ReportOutline>): Int {
        synchronized(this) {
            var newReportsCount = 0

            // Sorts a copy, so the caller's list keeps its order.
            val tmpList = ArrayList<ReportOutline>()
            tmpList.addAll(reports)

            //Sort the list by date
            if (tmpList.size > 1)
                // o2 is compared before o1, so later dates come first, and a date that fails to
                // parse counts as 0 and sinks to the end; times 100 and 200 give the 200 report
                // first.
                tmpList.sortWith(kotlin.Comparator { o1: ReportOutline, o2: ReportOutline ->
                    compareValues(
                            try {
                                datefrm.parse(o2.date).timeInMillis
                            } catch (e: Exception) {
                                0L
                            },
                            try {
                                datefrm.parse(o1.date).timeInMillis
                            } catch (e: Exception) {
                                0L
                            })
                })

            val reportslist = reportslist ?: return newReportsCount
            val reportsData = reportsData ?: return newReportsCount

            // With no index yet the text is empty, so nothing matches and every report counts as
            // new.
            val allReports = reportsData.get("sorted_reports_$reportsId", "") ?: return newReportsCount

            var newReports = ""
            for (report in tmpList) {
                ByteArrayOutputStream().use { out ->
                    //Write in a buffer the report
                    report.asProperties().store(out, "")
                    reportslist.put(report.reportUrl, out.toString("utf-8"))

                    // Compared line by line, so only the same URL counts as already known.
                    if (!allReports.split("\n").contains(report.reportUrl)) {
                        // The check uses the index read before the loop, so a URL appearing twice
                        // in one batch is added and counted twice.
                        newReports += report.reportUrl + "\n"

                        newReportsCount++
                    }
                }
            }

            // New reports go in front of the already known ones
            this.reportsData?.put("sorted_reports_$reportsId", newReports + allReports)

            return newReportsCount
        }
    }

    /**
     * A URL whose entry is missing or fails to load is left out without error.
     */
    fun getAllReports(): List<ReportOutline> {
        val ret = ArrayList<ReportOutline>()
        synchronized(this) {

            val reportsData = reportsData ?: return ret
            val list = reportsData.get("sorted_reports_$reportsId", "") ?: return ret

            list.split("\n")
                    .filter { it.isNotEmpty() }
                    .forEach { url ->
                        try {
                            val reportslist = reportslist ?: return@forEach
                            val report = reportslist.get(url, "") ?: return@forEach

                            report.toByteArray(UTF8Decoder.charset())
                                    .inputStream().use { inputStream ->
                                        val p = Properties()
                                        p.load(inputStream)
                                        ret.add(ReportOutline(p))
                                    }
                        } catch (e: Exception) {
                        }
                    }

            return ret
        }
    }

    /**
     * Store the new reports of all the provided sources
     */
    fun updateReports(sources: List<ReportsSource>): Int {
        synchronized(this) {
            // All sources' lists are joined first so they are sorted and stored as one batch.
            return storeReports(sources.flatMap { updateSource(it) })
        }
    }

    /**
     * Return the reports of the provided source when it has new ones
     */
    private fun updateSource(source: ReportsSource): List<ReportOutline> {
        val name = source.name
        val reports = source.reports

        // Verify if there are new ones
        val reportsData = reportsData
        // Null only when reportsData is null; otherwise the stored head URL or an empty string.
        val last = reportsData?.get(name, "")

        // Skip the source if its newest report is already known
        if (reports.size > 0 && last != reports[0].reportUrl) {
            // Saved before the outline check, so a repeat call with the same head returns nothing.
            reportsData?.put(name, reports[0].reportUrl)

            // Counts leading reports with no stored outline, stopping at the first known one; for
            // x, y, z with only y stored, this gives 1.
            var newInRow: Int = 0
            for (p in reports) {
                val reportslist = reportslist
                val report = reportslist?.get(p.reportUrl, "")
                if (report != null && report.isNotEmpty()) break
                newInRow++
            }

            // If the head report already has a stored outline, the count is 0 and nothing is
            // returned.
            if (newInRow > 0) {
                reports.subList(0, newInRow)
                return reports
            }
        }
        return ArrayList()
    }

    // List all available reports
    private fun reportsUrlList(): List<String> {
        // Has no lock of its own; every caller holds the instance lock, and lines blank after
        // trimming are dropped.
        val res = ArrayList<String>()
        reportsData.get("sorted_reports_$reportsId", "").split("\n")
                .filter { it.trim().isNotEmpty() }.forEach { res.add(it) }
        return res
    }

    /**
     * Counts indexed URLs, including any whose outline can no longer be loaded.
     */
    fun totalReportsCount(): Int {
        synchronized(this) {
            return reportsUrlList().size
        }
    }

    /**
     * pos follows the stored index order; a pos at or past the end, or an entry that fails to
     * load, ends in IllegalStateException.
     */
    fun getAt(pos: Int): ReportOutline {
        synchronized(this) {
            val reportsList = reportsUrlList()

            if (pos < reportsList.size) {

                reportsList[pos].let { url ->
                    val report = reportslist.get(url, "")

                    try {
                        report.toByteArray(UTF8Decoder.charset())
                                .inputStream().use { inputStream ->
                                    val p = Properties()
                                    p.load(inputStream)
                                    // The lambda is inline, so this return leaves getAt after use
                                    // closes the stream.
                                    return ReportOutline(p)
                                }
                    } catch (e: Exception) {

                    }
                }
            }
        }
        throw IllegalStateException()
    }

    fun getOutline(): List<ReportOutline> {
        synchronized(this) {
            val reportsList = reportsUrlList()
            val ret = ArrayList<ReportOutline>()

            // Entries that fail to load are dropped, so the result may be shorter than the index.
            reportsList.forEach { url ->
                val report = reportslist.get(url, "")

                try {
                    report.toByteArray(UTF8Decoder.charset())
                            .inputStream().use { inputStream ->
                                val p = Properties()
                                p.load(inputStream)
                                ret.add(ReportOutline(p))
                            }
                } catch (e: Exception) {

                }
            }

            // The parsed date is not used as key, so the stored order is kept
            return ret.sortedWith(compareBy {
                try {
                    datefrm.parse(it.date).time.time
                } catch (e: Exception) {
                }
                0L
            })
        }
    }
}
