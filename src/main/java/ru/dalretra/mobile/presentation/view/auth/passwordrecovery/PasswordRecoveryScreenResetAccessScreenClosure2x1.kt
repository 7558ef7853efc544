/*
 * Clears focus through the focus controller when the captured state is marked as focused.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import kotlinx.coroutines.CoroutineScope
import unnamed.FocusController
import unnamed.ResetAccessState

internal class PasswordRecoveryScreenResetAccessScreenClosure2x1(
    private val state: ResetAccessState?,
    private val focusManager: FocusController
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // A null state or a false isFocused leaves focus unchanged; the state checked is the one
        // captured at construction.
        if (state?.isFocused == true) {
            focusManager.clearFocus()
        }
    }
}
