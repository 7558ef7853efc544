/*
 * Forwards a click to onPolicyClick each time it is invoked, with no arguments.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInScreenEmailScreenClosure6x1x1x2x4x1(
    private val onPolicyClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onPolicyClick()
    }
}
