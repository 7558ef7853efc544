/*
 * Reacts to a side effect on the account list by first halting any scroll under way on the given
 * LazyListState, then calling f on that state with 0 and 0.
 */
package ru.dalretra.mobile.presentation.view.accounts

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import unnamed.SideEffect

internal class AccountListScreenAccountListScreenClosure2x1(
    private val lazyListState: LazyListState,
) : suspend (SideEffect) -> Unit {
    override suspend fun invoke(effect: SideEffect) {
        // stopScroll with PreventUserInput suspends until any running fling or user drag is
        // cancelled, so the next call on the state does not compete with it.
        lazyListState.stopScroll(MutatePriority.PreventUserInput)
        // Jumps to the first item without offset
        lazyListState.f(0, 0)
    }
}
