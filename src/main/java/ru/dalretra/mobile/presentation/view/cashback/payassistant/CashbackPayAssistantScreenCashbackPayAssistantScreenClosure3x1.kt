/*
 * A suspend block run with a coroutine scope that moves focus to the search field, but only if the
 * captured state flag is true when the block runs.
 */
package ru.dalretra.mobile.presentation.view.cashback.payassistant

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

internal class CashbackPayAssistantScreenCashbackPayAssistantScreenClosure3x1(
    private val searchFocusRequester: FocusRequester,
    private val requestSearchFocus: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is read once per run, so if it later turns true, focus moves only when the
        // block is launched again.
        if (requestSearchFocus.value) {
            searchFocusRequester.requestFocus()
        }
    }
}
