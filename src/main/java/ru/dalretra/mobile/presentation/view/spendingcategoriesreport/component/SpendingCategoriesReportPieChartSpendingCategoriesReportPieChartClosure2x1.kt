/*
 * Keeps the pie chart's data state in step with the current report by mapping each new report with
 * ChartMapper and storing the result in data. hadPreviousData records whether an earlier result
 * existed, and it is rewritten only on the first result or when the entry count changes.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import unnamed.ChartMapper

internal class SpendingCategoriesReportPieChartSpendingCategoriesReportPieChartClosure2x1(
    private val currentReport: State<Report>,
    private val mapper: ChartMapper,
    private val data: MutableState<ChartData?>,
    private val hadPreviousData: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * snapshotFlow emits again only when the read report changes. flowOn moves only the upstream
     * mapping, so the state writes in collect run in the caller's context until the scope is
     * cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Mapping runs off the main thread; results are written back into the chart state.
        snapshotFlow { currentReport.value }
            .map { report -> mapper.map(report) }
            .flowOn(Dispatchers.Default)
            .collect { reportData ->
                val previousSize = data.value?.data?.size
                val isFirstData = previousSize == null
                // Before any result, previousSize is null, so both flags are true. For example,
                // null to 5 entries sets hadPreviousData false, and 5 to 7 sets it true.
                val dataChanged = previousSize != reportData.data.size

                data.value = reportData

                // When the sizes match (5 to 5), the flag keeps its last value.
                if (dataChanged || isFirstData) {
                    hadPreviousData.value = !isFirstData
                }
            }
    }
}
