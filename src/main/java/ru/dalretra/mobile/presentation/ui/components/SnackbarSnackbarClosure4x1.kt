/*
 * Shows each text from an optional flow as a snackbar and calls onDismiss when one is dismissed; a
 * null flow does nothing.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class SnackbarSnackbarClosure4x1(
    private val message: Flow<String>?,
    private val snackState: SnackbarHostState,
    private val onDismiss: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels a pending showSnackbar when newer text arrives, so a replaced
        // message never reaches onDismiss.
        message?.collectLatest { text ->
            val result = snackState.showSnackbar(text)
            if (result == SnackbarResult.Dismissed) {
                onDismiss()
            }
        }
    }
}
