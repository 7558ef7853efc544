/*
 * Handles a ConnectionErrorEvent by showing the stored message in the given snackbar host, without
 * reading the event.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import androidx.compose.material3.SnackbarHostState
import unnamed.ConnectionErrorEvent

internal class ZalmeRiaScreenZalmeRiaScreenClosure5x1(
    private val snachbarHostState: SnackbarHostState,
    private val connectionErrorMessage: String,
) : suspend (ConnectionErrorEvent) -> Unit {
    override suspend fun invoke(event: ConnectionErrorEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so the calling coroutine waits
        // here.
        snachbarHostState.showSnackbar(connectionErrorMessage)
    }
}
