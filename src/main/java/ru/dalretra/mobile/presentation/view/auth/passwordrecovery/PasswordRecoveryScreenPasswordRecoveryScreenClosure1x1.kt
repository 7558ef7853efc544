/*
 * Handles text edits on the password recovery screen by reading the presenter's current view state
 * and writing back an updated reset-access state.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryPresenter
import unnamed.InputChars
import unnamed.ResetAccessState

internal class PasswordRecoveryScreenPasswordRecoveryScreenClosure1x1(
    private val presenter: PasswordRecoveryPresenter
) : (String) -> Unit {

    override operator fun invoke(value: String) {
        val state = presenter.viewModel.state.value
        // Any other state type is left alone, so edits are ignored outside the reset-access state.
        if (state is ResetAccessState) {
            // Stores the entered text without the filtered characters and drops the current message.
            presenter.mutableState.value = state.copy(
                text = value.filterNot {
                    // Every character InputChars reports as filtered is removed, so input made
                    // only of such characters is stored as an empty string.
                    InputChars.isFiltered(it)
                },
                message = null,
            )
        }
    }
}
