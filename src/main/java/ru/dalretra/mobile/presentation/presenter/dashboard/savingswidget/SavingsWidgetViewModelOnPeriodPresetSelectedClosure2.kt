/*
 * This callback receives no period, so it only awaits the savings view model's fetchData; the
 * scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.savingswidget

import kotlinx.coroutines.CoroutineScope

/**
 * Перезагрузить данные после выбора предустановленного периода.
 */
internal class SavingsWidgetViewModelOnPeriodPresetSelectedClosure2(
    private val viewModel: SavingsWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
