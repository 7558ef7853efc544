/*
 * Validates a form state captured at construction when proceed is pressed and, if it passes, saves
 * the password through the view model. A run that cannot take the view model's shared mutex
 * returns at once. The finally block releases the lock on every other exit, including the early
 * validation returns. The password is checked before the verification, so at most one error is set
 * per click.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.ValidationError
import unnamed.ChangeUserPasswordState
import unnamed.textOrNull

internal class ChangeUserPasswordViewModelOnProceedClickedClosure(
    private val viewModel: ChangeUserPasswordViewModel,
    private val state: ChangeUserPasswordState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        val resourceProvider = viewModel.resourceProvider
        // Ignore the click while a previous attempt is still running
        if (!mutex.tryLock()) {
            return
        }

        try {
            // Missing text or fewer than six characters (for example, five) sets passwordError and
            // stops.
            val password = state.password
                .textOrNull()
                ?.takeIf { it.length >= 6 }
                ?: run {
                    viewModel.update(passwordError = ValidationError.SHORT_PASSWORD.message(resourceProvider))
                    return
                }
            // Any mismatch with the accepted password, or missing text, sets the verification
            // error instead.
            state.passwordVerification
                .textOrNull()
                ?.takeIf { it == password }
                ?: run {
                    viewModel.update(passwordVerificationError = ValidationError.PASSWORD_VERIFICATION_DIFFERS.message(resourceProvider))
                    return
                }

            viewModel.savePassword(password, state.shouldLogout)
        } finally {
            mutex.unlock()
        }
    }
}
