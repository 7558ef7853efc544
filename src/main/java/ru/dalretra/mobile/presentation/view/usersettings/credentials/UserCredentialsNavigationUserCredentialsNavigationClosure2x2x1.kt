/*
 * Turns the view model's onCancelled handler into a suspend callback for CancelledEvent; the event
 * object is never read, so only its arrival matters.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.UserCredentialsViewModel
import unnamed.CancelledEvent

internal class UserCredentialsNavigationUserCredentialsNavigationClosure2x2x1(
    private val viewModel: UserCredentialsViewModel,
) : suspend (CancelledEvent) -> Unit {
    override suspend fun invoke(event: CancelledEvent) {
        viewModel.onCancelled()
    }
}
