/*
 * Passes each changed login string straight to the activity's view model, unaltered.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x31(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(value: String) { activity.viewModel.onLoginChanged(value) }
}
