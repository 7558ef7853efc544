/*
 * Suspending callback bound to a savings widget view model; it awaits two view-model calls in
 * sequence and ignores the scope it receives.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.savingswidget

import kotlinx.coroutines.CoroutineScope

/**
 * Подставить значения по умолчанию, затем загрузить данные.
 */
internal class SavingsWidgetViewModelOnCreateClosure(
    private val viewModel: SavingsWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.initDefaults()
        viewModel.fetchData()
    }
}
