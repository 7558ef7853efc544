/*
 * A (String) -> Unit callback that passes each string it receives unchanged to
 * viewModel.onPasswordChanged on the activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x23(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        onPasswordEntered(
            it = it,
        )
    }

    private fun onPasswordEntered(it: String) {
        activity.viewModel.onPasswordChanged(it)
    }
}
