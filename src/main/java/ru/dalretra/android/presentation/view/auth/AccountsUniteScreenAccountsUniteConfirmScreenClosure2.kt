/*
 * A single shared String callback that ignores its text and has no effect.
 */
package ru.dalretra.android.presentation.view.auth

internal object AccountsUniteScreenAccountsUniteConfirmScreenClosure2 : (String) -> Unit {
    override fun invoke(text: String) {
    }
}
