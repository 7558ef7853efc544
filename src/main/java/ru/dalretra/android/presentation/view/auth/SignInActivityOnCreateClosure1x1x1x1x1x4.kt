/*
 * Calls the activity's own openPasswordRecovery, bypassing the view model entirely.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x4(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.openPasswordRecovery() }
}
