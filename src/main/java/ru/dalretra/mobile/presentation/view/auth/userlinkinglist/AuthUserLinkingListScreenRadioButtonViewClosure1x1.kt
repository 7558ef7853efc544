/*
 * Suspending block that captures a checked flag and a ChartRadiusState holder; running it
 * overwrites the holder's value, and the scope argument is unused.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinkinglist

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState

internal class AuthUserLinkingListScreenRadioButtonViewClosure1x1(
    private val isChecked: Boolean,
    private val checkedState: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Синхронизирует внутреннее состояние радио-кнопки с isChecked.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        checkedState.value = isChecked
    }
}
