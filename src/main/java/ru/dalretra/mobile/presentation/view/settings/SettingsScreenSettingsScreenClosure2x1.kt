/*
 * Suspending callback that shows an optional message's text through the snackbar host given to its
 * constructor; a null message shows nothing.
 */
package ru.dalretra.mobile.presentation.view.settings

import androidx.compose.material3.SnackbarHostState
import unnamed.ShowMessage

internal class SettingsScreenSettingsScreenClosure2x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (ShowMessage?) -> Unit {
    override suspend fun invoke(message: ShowMessage?) {
        if (message != null) {
            // Suspends until this snackbar is dismissed, so the caller's coroutine waits that
            // long.
            snackbarHostState.showSnackbar(message.message)
        }
    }
}
