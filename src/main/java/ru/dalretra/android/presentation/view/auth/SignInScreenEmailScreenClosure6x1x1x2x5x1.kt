/*
 * Forwards a click to onTermClick each time it is invoked, with no arguments.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInScreenEmailScreenClosure6x1x1x2x5x1(
    private val onTermClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onTermClick()
    }
}
