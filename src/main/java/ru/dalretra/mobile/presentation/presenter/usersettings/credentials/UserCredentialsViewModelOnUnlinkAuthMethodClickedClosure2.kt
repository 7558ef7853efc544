package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

// Tells the user that the only remaining auth method cannot be unlinked.
internal class UserCredentialsViewModelOnUnlinkAuthMethodClickedClosure2(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // Shows an error message with no dialog instead of the unlink confirmation.
            val message = resourceProvider.getString(
                "userCredentials_unlinkSingleAuthMethodError"
            )
            showMessage(message)
        }
    }
}
