/*
 * Suspend closure that passes its captured text, which may be null, to the view model's update as
 * passwordVerification. The field is named newPassword but fills the verification argument here.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserPasswordViewModelOnPasswordVerificationChangedClosure(
    private val viewModel: ChangeUserPasswordViewModel,
    private val newPassword: String?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.update(passwordVerification = newPassword)
    }
}
