/*
 * Updates the view model state, passing the resource string looked up by the email-change success
 * key as the message argument.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

internal class UserCredentialsViewModelOnEmailChangeSuccessClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(viewModel.resourceProvider.getString("userCredentials_emailChangedSuccessfully"))
    }
}
