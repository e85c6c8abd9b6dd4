package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * First sport stage; its model is built for the sport category, independent of earlier models.
 */
internal class FetchStage10(
    private val center: ReportCenter,
    private val newReportCount: Ref.IntRef,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Opens the sport news model with the fetched source and fetches the next source.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        val model = ReportsModel(center.context, SPORT_NEWS)
        val sources = mutableListOf<ReportsSource>()
        sources.add(source)
        center.Source11(FetchStage11(sources, center, newReportCount, model, onFetchEnd)).run()
    }
}
