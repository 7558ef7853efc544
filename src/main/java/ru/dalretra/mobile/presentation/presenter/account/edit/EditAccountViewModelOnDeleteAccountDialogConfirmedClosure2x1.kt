/*
 * Deletes the account after the confirmation dialog and reports the outcome. On success it calls
 * the router's onDeleteConfirmed callback, or, when there is none, stores DeleteConfirmed for the
 * screen below and navigates back. On failure it emits DeleteCanceled on deleteEvents.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.ActionCallback
import unnamed.CategoryNavigationTarget
import unnamed.DeleteCanceled
import unnamed.DeleteConfirmed
import unnamed.ScreenComponent
import unnamed.resultKey

internal class EditAccountViewModelOnDeleteAccountDialogConfirmedClosure2x1(
    private val accountId: String,
    private val viewModel: EditAccountViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.interactor.deleteAccount(accountId)) {
            val router = viewModel.router
            val navigator = router.navigator
            val onDeleteConfirmed = router.onDeleteConfirmed
            // When a callback is set it handles everything, so nothing is stored in screen results
            // and this code does no back navigation.
            if (onDeleteConfirmed != null) {
                onDeleteConfirmed.invoke(DeleteConfirmed)
            } else {
                // Hand the result to the screen below before leaving this one
                val previous = navigator.stack.value.entries.lastOrNull()
                // With no stack entry no result is stored, but back navigation still runs.
                if (previous != null) {
                    (previous.instance as ScreenComponent).results.put(resultKey(DeleteConfirmed::class), DeleteConfirmed)
                }
                navigator.navigation.navigate(CategoryNavigationTarget.BACK, ActionCallback(12))
            }
        } else {
            viewModel.deleteEvents.tryEmit(DeleteCanceled)
        }
    }
}
