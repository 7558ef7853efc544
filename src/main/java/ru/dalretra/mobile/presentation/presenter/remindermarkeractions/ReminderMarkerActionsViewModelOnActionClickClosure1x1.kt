/*
 * Handles a click on one reminder-marker action by choosing a branch from the action's type and
 * calling the view model's interactor and router. Open-marker and open-list actions only navigate.
 * Skip and edit first ask the interactor for a value. They navigate to the skipped or editor
 * target when that value is present, or to the error target when it is null. Confirm, apply and
 * choose-from run their interactor call, then navigate to the completed target with the router's
 * host and onDismiss.
 */
package ru.dalretra.mobile.presentation.presenter.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import unnamed.ApplyAction
import unnamed.ChooseFromAction
import unnamed.CompletionLambda
import unnamed.ConfirmAction
import unnamed.EditAction
import unnamed.EditLambda
import unnamed.ErrorLambda
import unnamed.NavOptionsLambda
import unnamed.NavigationTarget
import unnamed.OpenListAction
import unnamed.OpenMarkerAction
import unnamed.ReminderListRoute
import unnamed.ReminderMarkerAction
import unnamed.RouteLambda
import unnamed.SkipAction
import unnamed.SkipResultLambda

internal class ReminderMarkerActionsViewModelOnActionClickClosure1x1(
    private val action: ReminderMarkerAction,
    private val viewModel: ReminderMarkerActionsViewModel,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> Unit {

    /**
     * The when is a statement, so an action that matches none of the listed subtypes takes no
     * branch and nothing happens.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (action) {
            is OpenMarkerAction -> viewModel.router.openReminderMarker(reminderMarkerId)
            is SkipAction -> {
                // A null result from skip counts as failure and sends the user to the error target
                // instead of the skipped target.
                val result = viewModel.interactor.skip(reminderMarkerId)
                if (result != null) {
                    val router = viewModel.router
                    router.navigator.controller.navigate(
                        NavigationTarget.SKIPPED,
                        SkipResultLambda(router.host, result, router.onDismiss, 3)
                    )
                } else {
                    val router = viewModel.router
                    router.navigator.controller.navigate(
                        NavigationTarget.ERROR,
                        ErrorLambda(7, router.onDismiss)
                    )
                }
            }
            is OpenListAction -> {
                val navigator = viewModel.router.navigator
                // Unlike the other branches, this one navigates with a route object and an options
                // lambda rather than a NavigationTarget.
                navigator.controller.navigate(RouteLambda(ReminderListRoute, 23), NavOptionsLambda(24))
            }
            is EditAction -> {
                // Follows the same null-means-failure rule as skip: the editor opens only with a
                // loaded marker, which is passed along with the id, host and onDismiss.
                val marker = viewModel.interactor.loadMarkerForEdit(reminderMarkerId)
                if (marker != null) {
                    val router = viewModel.router
                    router.navigator.controller.navigate(
                        NavigationTarget.EDITOR,
                        EditLambda(router.host, marker, reminderMarkerId, router.onDismiss, 2)
                    )
                } else {
                    val router = viewModel.router
                    router.navigator.controller.navigate(
                        NavigationTarget.ERROR,
                        ErrorLambda(7, router.onDismiss)
                    )
                }
            }
            is ConfirmAction, is ApplyAction -> {
                // Navigation to the completed target happens only after confirm returns; if
                // confirm throws, no navigation occurs.
                viewModel.interactor.confirm(reminderMarkerId)
                val router = viewModel.router
                router.navigator.controller.navigate(
                    NavigationTarget.COMPLETED,
                    CompletionLambda(10, router.host, router.onDismiss)
                )
            }
            is ChooseFromAction -> {
                // Mirrors the confirm branch but calls chooseFrom before going to the same
                // completed target.
                viewModel.interactor.chooseFrom(reminderMarkerId)
                val router = viewModel.router
                router.navigator.controller.navigate(
                    NavigationTarget.COMPLETED,
                    CompletionLambda(10, router.host, router.onDismiss)
                )
            }
        }
    }
}
