/*
 * A single shared no-argument callback; invoking it has no effect.
 */
package ru.dalretra.android.presentation.view.auth

internal object AccountsUniteScreenAccountsUniteConfirmScreenClosure3 : () -> Unit {
    override fun invoke() {
    }
}
