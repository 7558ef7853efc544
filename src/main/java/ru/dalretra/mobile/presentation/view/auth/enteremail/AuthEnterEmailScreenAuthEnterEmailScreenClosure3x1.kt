/*
 * Toggles the help section of the email-entry state unless the presenter's lock reports being
 * held.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure3x1(
    private val presenter: AuthPresenter,
) : () -> Unit {
    override fun invoke() {
        if (presenter.lock.isLocked) return
        val current = presenter.mutableState.value as? EnterEmailContent ?: return
        // Toggling also resets scrollToTerms and clears the snackbar message, so true becomes
        // false and false becomes true.
        presenter.mutableState.value = current.copy(
            showHelp = !current.showHelp,
            scrollToTerms = false,
            snackbarMessage = null,
        )
    }
}
