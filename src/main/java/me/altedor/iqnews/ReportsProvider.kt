/*
 * Gives position-based read access to the reports stored under one id, 2 unless given.
 */
package me.altedor.iqnews

import android.content.Context

class ReportsProvider(context: Context, val reportsId: Int = 2) {

    private val model: ReportsModel = ReportsModel(context, reportsId)

    private val currentTotal: Int

    init {
        // The count is taken once; later additions at the index front shift what getReportAt
        // returns without changing this count.
        currentTotal = model.totalReportsCount()
    }

    fun reportsCount(): Int {
        return currentTotal
    }

    fun getReportAt(pos: Int): ReportOutline {
        return model.getAt(pos)
    }
}
