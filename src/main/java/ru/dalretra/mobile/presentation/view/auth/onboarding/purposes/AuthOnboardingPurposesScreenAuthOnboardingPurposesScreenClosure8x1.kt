/*
 * Shows the pick purposes state's message in a snackbar, returning early without showing anything
 * if the state or message is null.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding.purposes

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.PickPurposesState

internal class AuthOnboardingPurposesScreenAuthOnboardingPurposesScreenClosure8x1(
    val state: PickPurposesState?,
    val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val message = state?.message ?: return
        // The coroutine stays suspended here while the snackbar is visible.
        snackbarHostState.showSnackbar(message)
    }
}
