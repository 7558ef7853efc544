/*
 * Turns the view model's onSubmit handler into a suspend callback for SubmitEvent; the event
 * object is never read, so only its arrival matters.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.UserCredentialsViewModel
import unnamed.SubmitEvent

internal class UserCredentialsNavigationUserCredentialsNavigationClosure2x4x1(
    private val viewModel: UserCredentialsViewModel,
) : suspend (SubmitEvent) -> Unit {
    override suspend fun invoke(event: SubmitEvent) {
        viewModel.onSubmit()
    }
}
