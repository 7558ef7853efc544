/*
 * A suspend callback that shows one snackbar for each recognition effect it receives. It picks one
 * of two captured messages according to the type of result the effect carries.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import androidx.compose.material3.SnackbarHostState

import unnamed.RecognitionEffect
import unnamed.RecognitionFailure

internal class CashbackRecognitionNavigationCashbackRecognitionClosure1x2x1(
    private val snackbarHostState: SnackbarHostState,
    private val recognitionFailedMessage: String,
    private val connectionErrorMessage: String,
) : suspend (RecognitionEffect) -> Unit {
    override suspend fun invoke(effect: RecognitionEffect) {
        // Only a RecognitionFailure result gets the recognition-failed text, and any other result
        // gets the connection error text.
        if (effect.result is RecognitionFailure) {
            // showSnackbar suspends until the snackbar is dismissed, so this call does not return
            // while the message is on screen.
            snackbarHostState.showSnackbar(message = recognitionFailedMessage)
        } else {
            snackbarHostState.showSnackbar(message = connectionErrorMessage)
        }
    }
}
