/*
 * A zero-argument callback that calls onRegisterTabClick on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x17(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onRetryRequested()
    }

    private fun onRetryRequested() {
        activity.viewModel.onRegisterTabClick()
    }
}
