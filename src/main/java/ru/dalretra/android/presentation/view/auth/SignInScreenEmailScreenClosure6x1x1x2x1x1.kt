/*
 * Passes each new email text straight to onEmailChange, without changing it.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInScreenEmailScreenClosure6x1x1x2x1x1(
    private val onEmailChange: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        onEmailChange(it)
    }
}
