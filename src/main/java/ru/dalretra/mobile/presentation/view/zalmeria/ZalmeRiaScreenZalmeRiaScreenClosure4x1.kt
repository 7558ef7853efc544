/*
 * Handles a CopiedToClipboardEvent by showing the stored message in the given snackbar host,
 * without reading the event.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import androidx.compose.material3.SnackbarHostState
import unnamed.CopiedToClipboardEvent

internal class ZalmeRiaScreenZalmeRiaScreenClosure4x1(
    private val snachbarHostState: SnackbarHostState,
    private val copiedToClipboardMessage: String,
) : suspend (CopiedToClipboardEvent) -> Unit {
    override suspend fun invoke(event: CopiedToClipboardEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so the calling coroutine waits
        // here.
        snachbarHostState.showSnackbar(copiedToClipboardMessage)
    }
}
