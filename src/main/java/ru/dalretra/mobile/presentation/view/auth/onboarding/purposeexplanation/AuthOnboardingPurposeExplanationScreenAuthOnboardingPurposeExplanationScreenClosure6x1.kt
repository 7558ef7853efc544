/*
 * Shows the message of the single purpose state in a snackbar, and does nothing when the state or
 * its message is null.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding.purposeexplanation

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.SinglePurposeState

internal class AuthOnboardingPurposeExplanationScreenAuthOnboardingPurposeExplanationScreenClosure6x1(
    val state: SinglePurposeState?,
    val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val message = state?.message ?: return
        // showSnackbar suspends until the snackbar is dismissed.
        snackbarHostState.showSnackbar(message)
    }
}
