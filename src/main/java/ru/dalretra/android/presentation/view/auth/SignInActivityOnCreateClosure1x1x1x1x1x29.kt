/*
 * A zero-argument callback that starts PasswordRecoveryActivity through openPasswordRecovery on
 * the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x29(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        openPasswordRecoveryFromSheet()
    }

    private fun openPasswordRecoveryFromSheet() {
        activity.openPasswordRecovery()
    }
}
