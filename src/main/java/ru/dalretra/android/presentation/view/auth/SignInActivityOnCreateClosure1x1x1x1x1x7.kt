/*
 * Triggers a state refresh on the activity's view model each time it runs.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x7(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() { activity.viewModel.refreshState() }
}
