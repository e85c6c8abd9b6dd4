package me.altedor.iqnews

import kotlin.jvm.internal.Ref

/**
 * Final stage of the whole fetch; onFetchEnd runs only here, once, with the total across every
 * category.
 */
internal class FetchStage12(
    private val sources: MutableList<ReportsSource>,
    private val newReportCount: Ref.IntRef,
    private val model: ReportsModel,
    private val onFetchEnd: (newReportCount: Int) -> Unit
) : (ReportsSource, Int) -> Unit {

    /**
     * Adds the last source, stores the collected reports and reports the total count of new reports.
     */
    override fun invoke(source: ReportsSource, id: Int) {
        sources.add(source)
        newReportCount.element += model.updateReports(sources)
        onFetchEnd(newReportCount.element)
    }
}
