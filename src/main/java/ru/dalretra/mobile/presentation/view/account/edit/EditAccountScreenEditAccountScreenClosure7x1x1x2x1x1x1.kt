/*
 * Suspending callback that hides the captured bottom sheet and does not use the coroutine scope it
 * receives.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * SheetState is an experimental Material3 API, so this opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class EditAccountScreenEditAccountScreenClosure7x1x1x2x1x1x1(
    private val sheetState: SheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the hide animation ends or is cancelled.
        sheetState.hide()
    }
}
