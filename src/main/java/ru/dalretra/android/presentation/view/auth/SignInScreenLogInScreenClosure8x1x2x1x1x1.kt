/*
 * Responds to a keyboard action by calling e() on the focus requester and then starting a scroll
 * of scrollState to the value from scrollState.m(). The scroll runs in the given coroutine scope,
 * so it may finish after invoke returns.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SignInScreenLogInScreenClosure8x1x2x1x1x1(
    private val focusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState
) : (KeyboardActionScope) -> Unit {
    override fun invoke(actionScope: KeyboardActionScope) {
        focusRequester.e()
        // animateScrollTo is a suspend function, so it must be launched in a coroutine; this keeps
        // invoke an ordinary function, as the keyboard-action type needs.
        coroutineScope.launch {
            scrollState.animateScrollTo(
                scrollState.m()
            )
        }
    }
}
