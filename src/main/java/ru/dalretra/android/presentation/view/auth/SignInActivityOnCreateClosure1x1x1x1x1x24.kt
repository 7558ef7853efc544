/*
 * A (String) -> Unit callback that passes each string it receives unchanged to
 * viewModel.onLoginChanged on the activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x24(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        onLoginEntered(
            it = it,
        )
    }

    private fun onLoginEntered(it: String) {
        activity.viewModel.onLoginChanged(it)
    }
}
