/*
 * Shows the text carried by a snackbar side effect in the given SnackbarHostState.
 */
package ru.dalretra.mobile.presentation.view.accounts

import androidx.compose.material3.SnackbarHostState
import unnamed.SnackbarSideEffect

internal class AccountListScreenAccountListScreenClosure3x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (SnackbarSideEffect) -> Unit {
    override suspend fun invoke(effect: SnackbarSideEffect) {
        // showSnackbar suspends until the snackbar is dismissed or its action is used, so this
        // handler does not return while the snackbar is showing.
        snackbarHostState.showSnackbar(message = effect.message)
    }
}
