/*
 * Suspending block that overwrites the shared value-change callback state with a new callback
 * built from a fixed argument each time it runs.
 */
package ru.dalretra.mobile.presentation.view.main.page

import kotlinx.coroutines.CoroutineScope
import unnamed.MutableState
import unnamed.ValueChangeCallback

internal class DashboardPageDashboardPageScreenClosure5x1x1x1(
    private val confirmValueChange: MutableState<ValueChangeCallback>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        confirmValueChange.value = ValueChangeCallback(4)
    }
}
