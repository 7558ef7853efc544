/*
 * Clears the current focus when the form state asks for it through isFocusRequested.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.auth.AuthFormState

internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure15x1(
    private val state: AuthFormState?,
    private val focusManager: FocusManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state counts as no request, because null == true is false.
        if (state?.isFocusRequested == true) {
            focusManager.clearFocus()
        }
    }
}
