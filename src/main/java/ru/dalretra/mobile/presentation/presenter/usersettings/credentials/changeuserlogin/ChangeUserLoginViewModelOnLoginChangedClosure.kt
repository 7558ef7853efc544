/*
 * Writes the new login into the view model's state exactly as it was given, without any
 * validation, each time the login changes.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserLoginViewModelOnLoginChangedClosure(
    private val viewModel: ChangeUserLoginViewModel,
    private val newLogin: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(login = newLogin)
    }
}
