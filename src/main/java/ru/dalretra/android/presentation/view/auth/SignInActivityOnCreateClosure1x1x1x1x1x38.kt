/*
 * Ignores the given Boolean and just asks the view model to flip password visibility.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x38(private val activity: SignInActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { activity.viewModel.onTogglePasswordVisibility() }
}
