/*
 * Shows the error text on the snackbar host, suspending until that snackbar is dismissed.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.material3.SnackbarHostState

private suspend fun showSnackbarError(snackbarHostState: SnackbarHostState, snackbarError: String) {
    snackbarHostState.showSnackbar(snackbarError)
}
