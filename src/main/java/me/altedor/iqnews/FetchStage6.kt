package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * Last technology stage; it stores the three sources together, then hands the shared count to the
 * business chain.
 */
internal class FetchStage6(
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
        // The count accumulates across categories; for example two local plus three technology
        // gives five.
        newReportCount.element += model.updateReports(sources)
        center.Source7(FetchStage7(center, newReportCount, onFetchEnd)).run()
    }
}
