/*
 * A stateless no-op callback; invoking it has no effect at all.
 */
package ru.dalretra.android.presentation.view.auth

internal object SignInScreenLogInScreenClosure3 : () -> Unit {
    override fun invoke() {
    }
}
