/*
 * Sends a proceed-button click to the activity's view model, passing no arguments along.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x33(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.viewModel.onProceedButtonClick() }
}
