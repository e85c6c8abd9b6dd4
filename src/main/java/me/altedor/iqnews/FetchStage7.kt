package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * First business stage; it starts an empty list for this category and passes only the shared count
 * and callback forward.
 */
internal class FetchStage7(
    private val center: ReportCenter,
    private val newReportCount: Ref.IntRef,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Opens the business news model with the fetched source and fetches the next source.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        val model = ReportsModel(center.context, BUSSINESS_NEWS)
        val sources = mutableListOf<ReportsSource>()
        sources.add(source)
        center.Source8(FetchStage8(sources, center, newReportCount, model, onFetchEnd)).run()
    }
}
