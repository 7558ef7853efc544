/*
 * Suspending callback for data changes in a savings widget; filters are fetched and awaited before
 * the data fetch begins, and the scope is unused.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.savingswidget

import kotlinx.coroutines.CoroutineScope

/**
 * При изменении данных перезагрузить фильтры и данные.
 */
internal class SavingsWidgetViewModelOnDataChangedClosure(
    private val viewModel: SavingsWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchFilters()
        viewModel.fetchData()
    }
}
