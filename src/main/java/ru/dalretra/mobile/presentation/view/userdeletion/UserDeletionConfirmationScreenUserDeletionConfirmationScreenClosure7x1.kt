/*
 * A suspend block that ignores its scope and displays the state's message, if any, through the
 * given snackbar host.
 */
package ru.dalretra.mobile.presentation.view.userdeletion

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

import unnamed.UserDeletionUiState

/**
 * Shows the state's message in a snackbar, if there is one.
 */
internal class UserDeletionConfirmationScreenUserDeletionConfirmationScreenClosure7x1(
    private val uiState: UserDeletionUiState?,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        uiState?.message?.let {
            // showSnackbar suspends until the snackbar is dismissed, so this block finishes only
            // then.
            snackbarHostState.showSnackbar(it)
        }
    }
}
