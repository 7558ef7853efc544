/*
 * Suspend closure that passes its captured text, which may be null, to the view model's update as
 * the password argument, ignoring the scope.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserPasswordViewModelOnPasswordChangedClosure(
    private val viewModel: ChangeUserPasswordViewModel,
    private val newPassword: String?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.update(password = newPassword)
    }
}
