/*
 * Second step of the local category: adds the result Source4 delivered to the list FetchStage1
 * began, then runs Source16, whose FetchStage3 stores the three sources and starts technology.
 */
package me.altedor.iqnews

import kotlin.jvm.internal.Ref

internal class FetchStage2(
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
        center.Source16(FetchStage3(sources, newReportCount, model, center, onFetchEnd)).run()
    }
}
