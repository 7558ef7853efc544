/*
 * Suspend closure that passes its stored string to the view model's updateFormState as password,
 * ignoring the coroutine scope it is invoked with.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope

internal class AddUserLoginViewModelOnPasswordChangedClosure(
    private val viewModel: AddUserLoginViewModel,
    private val newPassword: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateFormState(password = newPassword)
    }
}
