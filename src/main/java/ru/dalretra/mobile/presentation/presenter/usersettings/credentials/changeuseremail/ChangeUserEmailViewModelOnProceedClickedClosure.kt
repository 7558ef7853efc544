/*
 * Handles the proceed action for the email screen while holding the view model's mutex. It checks
 * the email in the captured state. A malformed email produces a localized error in the state. An
 * email that passes, including a null or empty one, goes to saveEmail together with the checkbox
 * flag.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.ValidationError
import unnamed.ChangeUserEmailState
import unnamed.nullize

internal class ChangeUserEmailViewModelOnProceedClickedClosure(
    private val viewModel: ChangeUserEmailViewModel,
    private val state: ChangeUserEmailState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        // tryLock is used instead of lock, so a repeat press while a save is still running is
        // dropped rather than queued.
        if (!mutex.tryLock()) return
        try {
            val email = state.email.nullize()
            val error = when {
                email.isNullOrEmpty() -> null
                // For example, "a@b" has length 3 and fails, while "a@bc" passes.
                !email.contains("@") || email.length <= 3 -> ValidationError.INCORRECT_EMAIL
                else -> null
            }
            if (error != null) {
                viewModel.updateState(error = error.text(viewModel.resourceManager))
                return
            }
            viewModel.saveEmail(email, state.isChecked)
        } finally {
            mutex.unlock()
        }
    }
}
