/*
 * Forwards each call to onCloseClick unchanged, as a separate callback object.
 */
package ru.dalretra.android.presentation.view.auth

internal class AccountsUniteScreenAccountsUniteInitClosure3x2x1x1(
    private val onCloseClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onCloseClick()
    }
}
