/*
 * Runs as a suspend lambda whose only step is an argument-free updateState call; the received
 * coroutine scope goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

internal class UserCredentialsViewModelOnConfirmationRequestClosedClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState()
    }
}
