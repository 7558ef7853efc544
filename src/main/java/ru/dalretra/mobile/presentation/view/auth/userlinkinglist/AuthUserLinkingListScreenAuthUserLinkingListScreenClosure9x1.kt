/*
 * Suspending block over a nullable list state and a snackbar host, run in a scope the caller
 * supplies; the scope argument itself is not used.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinkinglist

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.UserLinkingListContent

internal class AuthUserLinkingListScreenAuthUserLinkingListScreenClosure9x1(
    private val state: UserLinkingListContent?,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * Показывает snackbar с ошибкой и после его закрытия вызывает onSnackbarDismissed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // With a null state or a null message it returns at once, and onSnackbarDismissed is not
        // called.
        val errorMessage = state?.errorMessage ?: return
        snackbarHostState.showSnackbar(errorMessage)
        // showSnackbar suspends until the snackbar leaves the screen, so this call happens only
        // after it closes.
        onSnackbarDismissed()
    }
}
