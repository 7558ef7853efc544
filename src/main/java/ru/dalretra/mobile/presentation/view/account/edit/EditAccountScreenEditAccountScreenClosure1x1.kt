/*
 * Suspending side-effect handler that ignores the effect's contents and shows a snackbar with the
 * deletion-error text it was given when it was built.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import androidx.compose.material3.SnackbarHostState
import unnamed.SideEffect

internal class EditAccountScreenEditAccountScreenClosure1x1(
    private val snackbarHostState: SnackbarHostState,
    private val accountDeletionErrorMessage: String,
) : suspend (SideEffect) -> Unit {
    override suspend fun invoke(sideEffect: SideEffect) {
        // Suspends until the snackbar is dismissed.
        snackbarHostState.showSnackbar(accountDeletionErrorMessage)
    }
}
