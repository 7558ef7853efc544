/*
 * Suspend closure that sends its stored string, named newPassword, to updateFormState as
 * passwordVerification rather than password, ignoring the scope.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope

internal class AddUserLoginViewModelOnPasswordVerificationChangedClosure(
    private val viewModel: AddUserLoginViewModel,
    private val newPassword: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateFormState(passwordVerification = newPassword)
    }
}
