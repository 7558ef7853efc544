/*
 * Builds a confirmation dialog for unlinking one authentication provider and passes it to the view
 * model's showMessage. All texts are read through the view model's resourceProvider. The class is
 * a suspend function of a CoroutineScope, gets the view model and provider at construction, and
 * its invoke ignores the scope.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import unnamed.ConfirmationDialog

// Asks the user to confirm unlinking the given auth provider.
internal class UserCredentialsViewModelOnUnlinkAuthMethodClickedClosure(
    private val viewModel: UserCredentialsViewModel,
    private val provider: AuthenticationProvider
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            val title = when (provider) {
                AuthenticationProvider.Google -> resourceProvider.getString(
                    "userCredentials_unlinkConfirmationTitleGoogle"
                )

                AuthenticationProvider.Apple -> resourceProvider.getString(
                    "userCredentials_unlinkConfirmationTitleApple"
                )

                else -> TODO("No title for $provider unlink confirmation")
            }
            val message = resourceProvider.getString(
                "userCredentials_unlinkConfirmationText"
            )
            val yes = resourceProvider.getText(
                "userCredentials_unlinkConfirmationYes"
            )
            val no = resourceProvider.getText(
                "userCredentials_unlinkConfirmationNo"
            )
            // The yes and no texts become the dialog's confirm and cancel labels, and the dialog
            // is passed by name, with no plain message argument.
            showMessage(
                dialog = ConfirmationDialog(
                    title = title,
                    message = message,
                    confirmationText = yes,
                    cancellationText = no
                )
            )
        }
    }
}
