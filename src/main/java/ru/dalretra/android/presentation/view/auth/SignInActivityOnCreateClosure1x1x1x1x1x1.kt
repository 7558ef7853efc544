/*
 * A (String) -> Unit callback that ignores its argument and calls viewModel.onProceedButtonClick
 * on the activity.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInActivityOnCreateClosure1x1x1x1x1x1(private val activity: SignInActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        onEmailEntered(
            it = it,
        )
    }

    private fun onEmailEntered(it: String) {
        activity.viewModel.onProceedButtonClick()
    }
}
