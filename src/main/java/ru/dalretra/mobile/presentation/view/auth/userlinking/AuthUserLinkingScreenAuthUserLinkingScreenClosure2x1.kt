/*
 * Text-change handler that passes each new input string to the presenter's onInput unchanged, with
 * no trimming or validation.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinking

import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

internal class AuthUserLinkingScreenAuthUserLinkingScreenClosure2x1(
    private val presenter: AuthPresenter
) : (String) -> Unit {

    override fun invoke(text: String) {
        presenter.onInput(text)
    }
}
