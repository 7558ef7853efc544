/*
 * A zero-argument callback that calls onAppleSignIn on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x16(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onSupportRequested()
    }

    private fun onSupportRequested() {
        activity.viewModel.onAppleSignIn()
    }
}
