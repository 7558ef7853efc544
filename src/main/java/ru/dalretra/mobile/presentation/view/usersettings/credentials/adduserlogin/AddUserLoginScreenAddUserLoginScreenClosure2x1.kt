package ru.dalretra.mobile.presentation.view.usersettings.credentials.adduserlogin

import kotlinx.coroutines.CoroutineScope
import unnamed.LoginFormState

// Dismisses the screen once the state holds an added login.
class AddUserLoginScreenAddUserLoginScreenClosure2x1(
    private val state: LoginFormState?,
    private val onDismiss: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the check reads the state captured at construction, so a later state
     * needs a new closure.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state and a state without an added login both leave the screen open.
        if (state?.addedLogin != null) {
            onDismiss()
        }
    }
}
