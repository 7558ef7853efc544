/*
 * Runs as a suspending block that links Compose state to the bar chart. Report snapshots are read
 * from two state delegates, mapped through ReportChartMapper and MappedChartDataFlow, and each
 * result is written back through two writable delegates.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import unnamed.ChartDataCollector
import unnamed.MappedChartDataFlow
import unnamed.ReadableState
import unnamed.ReportChartMapper
import unnamed.ReportSnapshotProvider
import unnamed.WritableState

// Maps report snapshots to chart data off the main thread and stores each result.
internal class SpendingCategoriesReportBarChartSpendingCategoriesReportBarChartClosure2x1(
	private val currentReportDelegate: ReadableState,
	private val currentHasNoDataDelegate: ReadableState,
	private val mapper: ReportChartMapper,
	private val showGuidelines: Boolean,
	private val dataDelegate: WritableState,
	private val hadPreviousDataDelegate: WritableState,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// snapshotFlow runs the provider and emits again whenever snapshot state read inside it
		// changes, skipping values equal to the previous one. The 2 is a fixed constructor
		// argument of the provider.
		val reports = snapshotFlow(ReportSnapshotProvider(currentReportDelegate, currentHasNoDataDelegate, 2))
		// flowOn moves everything upstream, including snapshot reads and mapping, onto
		// Dispatchers.Default, while collection stays in the calling coroutine's context.
		val chartData = MappedChartDataFlow(reports, mapper, showGuidelines).flowOn(Dispatchers.Default)
		// collect keeps this coroutine suspended while the flow emits. Each mapped result goes to
		// ChartDataCollector, which holds the data and previous-data delegates.
		chartData.collect(ChartDataCollector(dataDelegate, hadPreviousDataDelegate, 0))
	}
}
