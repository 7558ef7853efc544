/*
 * Clears keyboard focus through the focus manager when the email-entry state asks for it.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure16x1(
    private val state: EnterEmailContent?,
    private val focusManager: FocusManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state or a false flag leaves focus untouched.
        if (state?.shouldClearFocus == true) {
            focusManager.clearFocus()
        }
    }
}
