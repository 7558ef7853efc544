/*
 * Shows a ShowErrorEffect's message in a snackbar at once, with no pause before it, and suspends
 * until that snackbar is dismissed or the coroutine is cancelled.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import androidx.compose.material3.SnackbarHostState
import unnamed.ShowErrorEffect

internal class AccountDetailsScreenAccountDetailsScreenClosure3x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (ShowErrorEffect) -> Unit {
    override suspend fun invoke(effect: ShowErrorEffect) {
        snackbarHostState.showSnackbar(
            message = effect.message,
        )
    }
}
