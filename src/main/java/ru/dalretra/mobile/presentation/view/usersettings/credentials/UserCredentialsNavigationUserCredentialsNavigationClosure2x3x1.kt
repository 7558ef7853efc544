/*
 * Turns the view model's onRetry handler into a suspend callback for RetryEvent; the event object
 * is never read, so only its arrival matters.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.UserCredentialsViewModel
import unnamed.RetryEvent

internal class UserCredentialsNavigationUserCredentialsNavigationClosure2x3x1(
    private val viewModel: UserCredentialsViewModel,
) : suspend (RetryEvent) -> Unit {
    override suspend fun invoke(event: RetryEvent) {
        viewModel.onRetry()
    }
}
