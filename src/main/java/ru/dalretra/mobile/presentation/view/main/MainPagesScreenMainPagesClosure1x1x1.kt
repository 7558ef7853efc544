/*
 * Suspending callback that shows each SnackbarMessage on the captured host state, using the text
 * from message().
 */
package ru.dalretra.mobile.presentation.view.main

import androidx.compose.material3.SnackbarHostState
import unnamed.SnackbarMessage

internal class MainPagesScreenMainPagesClosure1x1x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (SnackbarMessage) -> Unit {
    override suspend fun invoke(message: SnackbarMessage) {
        // showSnackbar suspends until the snackbar is dismissed, so this call does not return
        // before then.
        snackbarHostState.showSnackbar(message.message())
    }
}
