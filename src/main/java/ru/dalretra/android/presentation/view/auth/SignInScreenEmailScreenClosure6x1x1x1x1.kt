/*
 * Adapts the given back callback by calling it directly on each invoke.
 */
package ru.dalretra.android.presentation.view.auth

internal class SignInScreenEmailScreenClosure6x1x1x1x1(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onBackClick()
    }
}
