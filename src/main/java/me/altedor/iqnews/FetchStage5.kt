/*
 * Second step of the technology category: adds the result Source5 delivered to the list
 * FetchStage4 began, then runs Source3, whose FetchStage6 stores the three sources and starts
 * business.
 */
package me.altedor.iqnews

import kotlin.jvm.internal.Ref

internal class FetchStage5(
    private val sources: MutableList<ReportsSource>,
    private val center: ReportCenter,
    private val newReportCount: Ref.IntRef,
    private val model: ReportsModel,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Collects the fetched source and fetches the next source.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        sources.add(source)
        center.Source3(FetchStage6(sources, newReportCount, model, center, onFetchEnd)).run()
    }
}
