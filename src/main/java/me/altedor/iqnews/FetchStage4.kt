package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * First technology stage; it opens a new model for its category, so local reports never mix with
 * technology ones.
 */
internal class FetchStage4(
    private val center: ReportCenter,
    private val newReportCount: Ref.IntRef,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Opens the technology news model with the fetched source and fetches the next source.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        val model = ReportsModel(center.context, TECHNOLOGY_NEWS)
        val sources = mutableListOf<ReportsSource>()
        sources.add(source)
        center.Source5(FetchStage5(sources, center, newReportCount, model, onFetchEnd)).run()
    }
}
