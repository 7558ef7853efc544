/*
 * A zero-argument callback that calls onRegisterTabClick on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x10(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onResendRequested()
    }

    private fun onResendRequested() {
        activity.viewModel.onRegisterTabClick()
    }
}
