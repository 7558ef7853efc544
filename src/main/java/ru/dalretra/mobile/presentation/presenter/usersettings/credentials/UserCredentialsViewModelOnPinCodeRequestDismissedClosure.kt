package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope

// Clears the message and dialog after the pin code request is dismissed.
internal class UserCredentialsViewModelOnPinCodeRequestDismissedClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // Called with no arguments, so the message and any dialog go back to the defaults of
            // showMessage; the scope is not used.
            showMessage()
        }
    }
}
