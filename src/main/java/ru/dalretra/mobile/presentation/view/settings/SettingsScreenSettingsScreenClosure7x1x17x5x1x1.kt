/*
 * Suspending callback, invoked with a coroutine scope, whose single step is calling d on the
 * stored sheet state.
 */
package ru.dalretra.mobile.presentation.view.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
internal class SettingsScreenSettingsScreenClosure7x1x17x5x1x1(
    private val sheetState: SheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs in the caller's coroutine, so invoke returns once d returns.
        sheetState.d()
    }
}
