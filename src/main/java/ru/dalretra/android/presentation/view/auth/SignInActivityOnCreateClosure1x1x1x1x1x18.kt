/*
 * A zero-argument callback that calls onLoginTabClick on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x18(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onLoginRequested()
    }

    private fun onLoginRequested() {
        activity.viewModel.onLoginTabClick()
    }
}
