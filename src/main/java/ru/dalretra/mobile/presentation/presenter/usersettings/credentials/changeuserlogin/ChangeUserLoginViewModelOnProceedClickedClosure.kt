/*
 * Handles the proceed action for the login screen while holding the view model's mutex. The only
 * check is that the login in the captured state is not null or empty. If that check fails, a
 * localized error is set. Otherwise the login and the checkbox flag go to saveLogin.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.ValidationError
import unnamed.ChangeUserLoginState
import unnamed.nullize

internal class ChangeUserLoginViewModelOnProceedClickedClosure(
    private val viewModel: ChangeUserLoginViewModel,
    private val state: ChangeUserLoginState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        // A press that arrives while another proceed holds the lock returns at once and does
        // nothing.
        if (!mutex.tryLock()) return
        try {
            val login = state.login.nullize()
            val error = when {
                login.isNullOrEmpty() -> ValidationError.LOGIN_IS_EMPTY
                else -> null
            }
            if (error != null) {
                viewModel.updateState(error = error.text(viewModel.resourceManager))
                return
            }
            viewModel.saveLogin(login, state.isChecked)
        } finally {
            // This runs on every exit, including the error return and any exception from
            // saveLogin, so later presses can take the lock again.
            mutex.unlock()
        }
    }
}
