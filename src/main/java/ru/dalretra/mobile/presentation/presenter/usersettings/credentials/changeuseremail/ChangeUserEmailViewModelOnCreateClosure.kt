/*
 * Runs when the email screen is created: it reads the current email from the view model's
 * interactor and puts it into the screen state.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserEmailViewModelOnCreateClosure(
    private val viewModel: ChangeUserEmailViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val email = viewModel.changeUserEmailInteractor.getEmail()
        viewModel.updateState(email = email)
    }
}
