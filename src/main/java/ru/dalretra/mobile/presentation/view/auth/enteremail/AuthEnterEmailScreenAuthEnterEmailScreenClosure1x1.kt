/*
 * Stores edited email text into a copy of the current email-entry state.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure1x1(
    private val presenter: AuthPresenter,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val current = presenter.stateHolder.state.value as? EnterEmailContent ?: return
        // Drop whitespace from the entered email.
        presenter.mutableState.value = current.copy(
            email = value.filterNot(Char::isWhitespace),
            snackbarMessage = null,
        )
    }
}
