/*
 * Validates a submitted login form and, when every check passes, hands the login and password to
 * the view model for saving. The view model's mutex lets only one proceed run at a time. The
 * checks run in a fixed order: login, then password, then verification. Only the first failing
 * field gets its error message set on the form, and the closure then returns without saving.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.ValidationError
import unnamed.LoginFormState
import unnamed.orNullIfBlank

internal class AddUserLoginViewModelOnProceedClickedClosure(
    private val viewModel: AddUserLoginViewModel,
    private val state: LoginFormState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        val resourceProvider = viewModel.resourceProvider
        // A proceed already in progress makes further clicks no-ops
        if (!mutex.tryLock()) {
            return
        }
        // Each early return below still passes through finally, so the lock is released on every
        // path, including when the save throws.
        try {
            val newVal: String? = state.login.orNullIfBlank()
            val loginError = if (newVal.isNullOrEmpty()) {
                ValidationError.LOGIN_IS_EMPTY
            } else {
                null
            }
            if (loginError != null) {
                viewModel.updateFormState(loginError = loginError.message(resourceProvider = resourceProvider))
                return
            }
            val newVal1: String? = state.password.orNullIfBlank()
            val passwordError =
                if (newVal1 == null || newVal1.length < 6) {
                    ValidationError.SHORT_PASSWORD
                } else {
                    null
                }
            if (passwordError != null) {
                viewModel.updateFormState(passwordError = passwordError.message(resourceProvider = resourceProvider))
                return
            }
            val newVal2: String? = state.passwordVerification.orNullIfBlank()
            val passwordVerificationError =
                if (!(newVal2?.equals(other = newVal1) ?: false)) {
                    ValidationError.PASSWORD_VERIFICATION_DIFFERS
                } else {
                    null
                }
            if (passwordVerificationError != null) {
                viewModel.updateFormState(
                    passwordVerificationError = passwordVerificationError.message(
                        resourceProvider = resourceProvider
                    )
                )
                return
            }
            // Both values are non-null here, having passed the checks above.
            viewModel.saveLoginPassword(login = newVal, password = newVal1)
        } finally {
            mutex.unlock()
        }
    }
}
