/*
 * Wraps onForgetClick as a no-argument callback that only forwards the call.
 */
package ru.dalretra.android.presentation.view.auth

internal class AccountsUniteConfirmForgetClick(
    private val onForgetClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onForgetClick()
    }
}
