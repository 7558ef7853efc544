/*
 * Asks the activity's view model to refresh its state on each call.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x34(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.viewModel.refreshState() }
}
