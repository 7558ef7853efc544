/*
 * Suspend function object that checks the login state captured at construction and runs the
 * success callback when it passes; the scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuserlogin

import kotlinx.coroutines.CoroutineScope
import unnamed.ChangeUserLoginState

// Reports success once the state holds the changed login.
class ChangeUserLoginScreenChangeUserLoginScreenClosure2x1(
    private val state: ChangeUserLoginState?,
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * State is fixed per instance, so each repeated call fires onSuccess again while changedLogin
     * stays non-null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (state?.changedLogin != null) {
            onSuccess()
        }
    }
}
