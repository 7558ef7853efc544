/*
 * Forwards each edited email string to the activity's view model without changing it.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x37(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(value: String) { activity.viewModel.onEmailChanged(value) }
}
