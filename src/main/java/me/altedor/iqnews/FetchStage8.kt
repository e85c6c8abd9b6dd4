/*
 * Second step of the business category: adds the result Source8 delivered to the list FetchStage7
 * began, then runs Source9, whose FetchStage9 stores the three sources and starts sport.
 */
package me.altedor.iqnews

import kotlin.jvm.internal.Ref

internal class FetchStage8(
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
        center.Source9(FetchStage9(sources, newReportCount, model, center, onFetchEnd)).run()
    }
}
