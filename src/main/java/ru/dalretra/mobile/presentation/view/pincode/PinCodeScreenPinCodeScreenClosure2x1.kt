/*
 * This suspend handler shows each pin code side effect's message in a snackbar, and it stays
 * suspended until that snackbar is dismissed.
 */
package ru.dalretra.mobile.presentation.view.pincode

import androidx.compose.material3.SnackbarHostState
import unnamed.PinCodeSideEffect

internal class PinCodeScreenPinCodeScreenClosure2x1(
    private val snackbarHostState: SnackbarHostState,
) : suspend (PinCodeSideEffect) -> Unit {
    override suspend fun invoke(effect: PinCodeSideEffect) {
        snackbarHostState.showSnackbar(effect.message)
    }
}
