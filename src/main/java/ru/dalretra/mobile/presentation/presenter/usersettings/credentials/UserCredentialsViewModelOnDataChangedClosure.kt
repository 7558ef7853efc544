/*
 * Calls updateState without a message when run, the same single step the create and
 * confirmation-closed lambdas take.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

internal class UserCredentialsViewModelOnDataChangedClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState()
    }
}
