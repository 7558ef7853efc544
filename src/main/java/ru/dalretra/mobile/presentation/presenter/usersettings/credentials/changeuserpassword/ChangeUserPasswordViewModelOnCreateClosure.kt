/*
 * Suspend closure that, when run, calls the view model's update with no arguments and leaves the
 * given coroutine scope unused.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope

internal class ChangeUserPasswordViewModelOnCreateClosure(
    private val viewModel: ChangeUserPasswordViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.update()
    }
}
