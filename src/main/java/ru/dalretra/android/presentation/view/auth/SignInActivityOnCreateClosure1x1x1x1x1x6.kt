/*
 * Passes the selected Int value, unchanged, to the view model's user-selection handler.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x6(private val activity: SignInActivity) : (Int) -> Unit {
    override fun invoke(value: Int) { activity.viewModel.onUserSelected(value) }
}
