/*
 * Second step of the sport category: adds the result Source11 delivered to the list FetchStage10
 * began, then runs Source12, whose FetchStage12 stores all three sources and ends the fetch.
 */
package me.altedor.iqnews

import kotlin.jvm.internal.Ref

internal class FetchStage11(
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
        center.Source12(FetchStage12(sources, newReportCount, model, onFetchEnd)).run()
    }
}
