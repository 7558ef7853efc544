/*
 * A single shared no-argument callback; invoking it has no effect.
 */
package ru.dalretra.android.presentation.view.auth

internal object AccountsUniteScreenAccountsUniteInitClosure : () -> Unit {
    override fun invoke() {
    }
}
