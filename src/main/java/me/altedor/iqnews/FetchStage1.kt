package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * First stage of the local category; it starts a fresh source list and model, so nothing carries
 * over between categories except the shared count.
 */
internal class FetchStage1(
    private val center: ReportCenter,
    private val newReportCount: Ref.IntRef,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Opens the local news model with the fetched source and fetches the next source.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        val model = ReportsModel(center.context, LOCAL_NEWS)
        val sources = mutableListOf<ReportsSource>()
        sources.add(source)
        center.Source4(FetchStage2(sources, center, newReportCount, model, onFetchEnd)).run()
    }
}
