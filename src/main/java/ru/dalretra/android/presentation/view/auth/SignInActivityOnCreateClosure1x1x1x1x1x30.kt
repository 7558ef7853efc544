/*
 * Passes each new password string, unchanged, to the activity's view model on every call.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x30(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(value: String) { activity.viewModel.onPasswordChanged(value) }
}
