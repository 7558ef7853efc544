/*
 * Flips showDetails in the email-entry state and clears the snackbar message.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure4x1(
    private val presenter: AuthPresenter,
) : () -> Unit {
    override fun invoke() {
        // Nothing changes while presenter.lock.isLocked is true or the state is not
        // EnterEmailContent.
        if (presenter.lock.isLocked) return
        val current = presenter.mutableState.value as? EnterEmailContent ?: return
        presenter.mutableState.value = current.copy(showDetails = !current.showDetails, snackbarMessage = null)
    }
}
