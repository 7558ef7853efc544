/*
 * Reacts to a message side effect by showing its text in a snackbar.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import androidx.compose.material3.SnackbarHostState
import unnamed.MessageSideEffect

internal class EditTransactionScreenHandleEditTransactionSideEffectsClosure1x1(
    private val snackbarHostState: SnackbarHostState
) : suspend (MessageSideEffect) -> Unit {

    override suspend fun invoke(sideEffect: MessageSideEffect) {
        // Suspends until the snackbar is dismissed or its action is performed.
        snackbarHostState.showSnackbar(sideEffect.message)
    }
}
