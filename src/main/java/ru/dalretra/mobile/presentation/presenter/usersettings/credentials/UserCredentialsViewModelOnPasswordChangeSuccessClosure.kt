/*
 * Updates the view model state, passing the resource string fetched by the password-change success
 * key as the updateState message argument.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

internal class UserCredentialsViewModelOnPasswordChangeSuccessClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(viewModel.resourceProvider.getString("userCredentials_passwordChangedSuccessfully"))
    }
}
