/*
 * Loads the available actions for one reminder marker through the interactor. If the list is
 * empty, it navigates to the error target with the router's onDismiss. Otherwise it stores the
 * marker id and the actions in the view model's state.
 */
package ru.dalretra.mobile.presentation.presenter.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import unnamed.ActionsStateLambda
import unnamed.ErrorLambda
import unnamed.NavigationTarget

internal class ReminderMarkerActionsViewModelOnCreateClosure(
    private val viewModel: ReminderMarkerActionsViewModel,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val actions = viewModel.interactor.loadActions(reminderMarkerId)
        // An empty action list counts as failure, so no state update happens on that path.
        if (actions.isEmpty()) {
            val router = viewModel.router
            router.navigator.controller.navigate(
                NavigationTarget.ERROR,
                ErrorLambda(7, router.onDismiss)
            )
        } else {
            viewModel.updateState(ActionsStateLambda(21, reminderMarkerId, actions))
        }
    }
}
