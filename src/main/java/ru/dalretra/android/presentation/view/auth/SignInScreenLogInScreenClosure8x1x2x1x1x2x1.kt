/*
 * Sends each login text change first to the outside listener onLoginChange and then to
 * loginDelegate through updateLogin, in that order.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInScreenLogInScreenClosure8x1x2x1x1x2x1(
    private val onLoginChange: (String) -> Unit,
    private val loginDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        onLoginChange(it)
        loginDelegate.updateLogin(it)
    }
}
