/*
 * Stops the loader of a PeriodComparisonCategoryReportViewModel when invoked as a suspend block.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodcomparisonreport.PeriodComparisonReportInteractor

internal class PeriodComparisonCategoryReportViewModelOnClearedClosure(
    private val viewModel: PeriodComparisonCategoryReportViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * The cast throws ClassCastException if assistantService is not a
     * PeriodComparisonReportInteractor.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.assistantService as PeriodComparisonReportInteractor).loader.stop()
    }
}
