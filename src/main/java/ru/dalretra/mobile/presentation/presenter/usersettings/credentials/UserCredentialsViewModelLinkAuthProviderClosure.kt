/*
 * Runs as a suspend lambda that asks the credentials interactor to link the given authentication
 * provider. It then updates the view model state with either a success string from the resources
 * or an error message built from the failure.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import unnamed.Failure
import unnamed.RefreshResult

internal class UserCredentialsViewModelLinkAuthProviderClosure(
    private val viewModel: UserCredentialsViewModel,
    private val provider: AuthenticationProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the result is neither type, no branch runs and the state stays unchanged.
        when (val result = viewModel.userCredentialsInteractor.linkAuthProvider(provider)) {
            is RefreshResult -> {
                viewModel.updateState(viewModel.resourceProvider.getString("userCredentials_linkAuthMethodSuccess"))
            }
            is Failure -> {
                viewModel.updateState(viewModel.errorMessage(result.error))
            }
        }
    }
}
