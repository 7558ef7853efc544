/*
 * Suspend closure that passes its stored login string to the view model's updateFormState as
 * login, leaving the scope unused.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope

internal class AddUserLoginViewModelOnLoginChangedClosure(
    private val viewModel: AddUserLoginViewModel,
    private val newLogin: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateFormState(login = newLogin)
    }
}
