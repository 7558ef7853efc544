/*
 * Sets the FAB flag to true when a selection exists, and never sets it back to false.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class SpendingCategoriesReportScreenSpendingCategoriesReportScreenClosure2x1(
    private val isFabVisible: MutableState<Boolean>,
    private val hasSelection: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is read on each call rather than at construction, so the latest selection
        // decides.
        if (hasSelection.value) {
            isFabVisible.value = true
        }
    }
}
