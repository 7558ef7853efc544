/*
 * Suspend closure that forwards its captured logout flag to the view model's update as
 * shouldLogout; the coroutine scope goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserPasswordViewModelOnShouldLogoutFlagChangedClosure(
    private val viewModel: ChangeUserPasswordViewModel,
    private val newState: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.update(shouldLogout = newState)
    }
}
