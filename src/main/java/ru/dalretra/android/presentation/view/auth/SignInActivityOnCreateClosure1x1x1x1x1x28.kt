/*
 * A zero-argument callback that calls refreshState on the viewModel of the held activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x28(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onCloseSheetRequested()
    }

    private fun onCloseSheetRequested() {
        activity.viewModel.refreshState()
    }
}
