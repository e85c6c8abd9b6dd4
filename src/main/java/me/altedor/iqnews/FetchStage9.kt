package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * Last business stage; it writes the gathered sources in one update, then starts the sport
 * category.
 */
internal class FetchStage9(
    private val sources: MutableList<ReportsSource>,
    private val newReportCount: Ref.IntRef,
    private val model: ReportsModel,
    private val center: ReportCenter,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Adds the last source, stores the collected reports and moves on to the next category.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        sources.add(source)
        // Shared counter is updated before the next chain starts, so later stages add to it.
        newReportCount.element += model.updateReports(sources)
        center.Source10(FetchStage10(center, newReportCount, onFetchEnd)).run()
    }
}
