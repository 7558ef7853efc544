/*
 * Watches pointer events, dismisses the current snackbar on any press, and consumes every event
 * that arrives while a snackbar is shown.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

internal class ZenSnackbarHideSnackbarOnPressClosure1x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend AwaitPointerEventScope.() -> Unit {

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        // Runs until the pointer input coroutine is cancelled.
        while (true) {
            // The Initial pass reaches this handler before descendants, so consuming here keeps
            // the events from child handlers.
            val event = scope.awaitPointerEvent(PointerEventPass.Initial)

            // Checked before dismissing, so the press that hides the snackbar is consumed too.
            val shouldRemoveSnack = snackbarHostState.currentSnackbarData != null

            if (event.type == PointerEventType.Press) {
                snackbarHostState.currentSnackbarData?.dismiss()
            }

            if (shouldRemoveSnack) {
                event.changes.forEach { it.consume() }
            }
        }
    }
}
