package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * Last local stage; it stores all three sources in one call before the chain moves on to the
 * technology category.
 */
internal class FetchStage3(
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
        // Adds this category's new reports to the shared count, so the final callback sees the sum
        // over all categories.
        newReportCount.element += model.updateReports(sources)
        center.Source6(FetchStage4(center, newReportCount, onFetchEnd)).run()
    }
}
