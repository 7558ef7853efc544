/*
 * A zero-argument callback that asks the viewModel of the held activity to refresh its state.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x13(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        onCloseRequested()
    }

    private fun onCloseRequested() {
        activity.viewModel.refreshState()
    }
}
