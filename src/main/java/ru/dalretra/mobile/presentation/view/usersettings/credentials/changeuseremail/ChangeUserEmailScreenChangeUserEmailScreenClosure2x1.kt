/*
 * Suspend function object that checks the email state captured at construction and runs the
 * success callback when it passes; the scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuseremail

import kotlinx.coroutines.CoroutineScope
import unnamed.ChangeUserEmailState

// Reports success once the state holds the changed email.
class ChangeUserEmailScreenChangeUserEmailScreenClosure2x1(
    private val state: ChangeUserEmailState?,
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state or a null changedEmail skips the callback.
        if (state?.changedEmail != null) {
            onSuccess()
        }
    }
}
