/*
 * Delegates a Google sign-in request to the activity's view model.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x8(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.viewModel.onGoogleSignIn() }
}
