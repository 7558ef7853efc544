/*
 * A zero-argument callback that starts PasswordRecoveryActivity through the activity's
 * openPasswordRecovery.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x11(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onBackToStart()
    }

    private fun onBackToStart() {
        activity.openPasswordRecovery()
    }
}
