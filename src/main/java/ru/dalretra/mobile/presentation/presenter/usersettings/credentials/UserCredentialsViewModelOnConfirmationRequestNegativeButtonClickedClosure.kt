/*
 * Rebuilds the view model state through an argument-free updateState call, the same single step
 * the confirmation-closed lambda takes.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

internal class UserCredentialsViewModelOnConfirmationRequestNegativeButtonClickedClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState()
    }
}
