/*
 * Suspend closure that asks the view model to update its form state with no arguments, ignoring
 * its scope.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope

internal class AddUserLoginViewModelOnCreateClosure(
    private val viewModel: AddUserLoginViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateFormState()
    }
}
