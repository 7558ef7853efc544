/*
 * A zero-argument callback that calls onProceedButtonClick on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x26(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onEmailConfirmed()
    }

    private fun onEmailConfirmed() {
        activity.viewModel.onProceedButtonClick()
    }
}
