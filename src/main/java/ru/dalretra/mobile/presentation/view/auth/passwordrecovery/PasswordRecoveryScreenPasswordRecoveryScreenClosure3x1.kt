/*
 * Clears the message of the presenter's current reset-access state and keeps the rest of that
 * state.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryPresenter
import unnamed.ResetAccessState

internal class PasswordRecoveryScreenPasswordRecoveryScreenClosure3x1(
    private val presenter: PasswordRecoveryPresenter
) : () -> Unit {

    override operator fun invoke() {
        val state = presenter.viewModel.state.value
        // For any other state type the call does nothing.
        if (state is ResetAccessState) {
            // A new copy is written even when the message is already null.
            presenter.mutableState.value = state.copy(message = null)
        }
    }
}
