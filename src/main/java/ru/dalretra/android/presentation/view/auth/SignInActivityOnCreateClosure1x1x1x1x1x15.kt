/*
 * A zero-argument callback that calls onGoogleSignIn on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x15(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onHelpRequested()
    }

    private fun onHelpRequested() {
        activity.viewModel.onGoogleSignIn()
    }
}
