/*
 * Asks the interactor to unlink one authentication provider and reports the result through
 * showMessage. The scope argument of invoke is not used.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import unnamed.Failure
import unnamed.RefreshResult

// Unlinks the auth provider and reports the outcome as a message.
internal class UserCredentialsViewModelUnlinkAuthProviderClosure(
    private val viewModel: UserCredentialsViewModel,
    private val provider: AuthenticationProvider
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // A Failure shows the text from its error's errorText. A RefreshResult counts as
            // success and shows a fixed resource string.
            when (val result = interactor.unlink(provider)) {
                is Failure -> showMessage(result.error.errorText())
                is RefreshResult -> {
                    val message = resourceProvider.getString(
                        "userCredentials_unlinkAuthMethodSuccess"
                    )
                    showMessage(message)
                }
            }
        }
    }
}
