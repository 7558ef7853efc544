/*
 * Sends each proceed click to the activity's current view model, passing no arguments.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x5(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.viewModel.onProceedButtonClick() }
}
