/*
 * Suspend function object that checks the password state captured at construction and runs the
 * success callback when it passes; the scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuserpassword

import kotlinx.coroutines.CoroutineScope
import unnamed.ChangeUserPasswordState

// Reports success once the state marks the password as changed.
class ChangeUserPasswordScreenChangeUserPasswordScreenClosure2x1(
    private val state: ChangeUserPasswordState?,
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The null check smart-casts state; a null state, like a false isPasswordChanged, leaves
        // onSuccess uncalled.
        if (state != null && state.isPasswordChanged) {
            onSuccess()
        }
    }
}
