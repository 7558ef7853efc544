/*
 * Writes the new email into the view model's state exactly as it was given, without any
 * validation, each time the email changes.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserEmailViewModelOnEmailChangedClosure(
    private val viewModel: ChangeUserEmailViewModel,
    private val newEmail: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(email = newEmail)
    }
}
