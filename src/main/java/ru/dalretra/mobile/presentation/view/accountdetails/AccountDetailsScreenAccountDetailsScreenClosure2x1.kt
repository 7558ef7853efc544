/*
 * Shows a ShowMessageEffect's text in a snackbar after a short pause, suspending until that
 * snackbar is dismissed.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.delay
import unnamed.ShowMessageEffect

internal class AccountDetailsScreenAccountDetailsScreenClosure2x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (ShowMessageEffect) -> Unit {
    override suspend fun invoke(effect: ShowMessageEffect) {
        // delay takes milliseconds and is cancellable, so cancelling during the pause shows
        // nothing.
        delay(450)
        snackbarHostState.showSnackbar(
            message = effect.message,
        )
    }
}
