/*
 * A no-argument callback whose invoke does nothing and returns Unit.
 */
package ru.dalretra.android.presentation.view.auth

internal object SignInScreenSignInScreenClosure5 : () -> Unit {
    override fun invoke() {}
}
