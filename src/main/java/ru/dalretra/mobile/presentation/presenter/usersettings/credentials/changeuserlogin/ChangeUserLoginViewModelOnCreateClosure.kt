/*
 * Runs when the login screen is created: it reads the current login from the view model's
 * interactor and puts it into the screen state.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserLoginViewModelOnCreateClosure(
    private val viewModel: ChangeUserLoginViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val login = viewModel.changeUserLoginInteractor.getLogin()
        viewModel.updateState(login = login)
    }
}
