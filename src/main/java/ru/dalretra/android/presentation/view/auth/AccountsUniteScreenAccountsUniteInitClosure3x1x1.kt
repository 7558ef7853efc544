/*
 * Callback that sets visible to true. Repeated calls keep it true, and it never resets it.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class AccountsUniteScreenAccountsUniteInitClosure3x1x1(
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        visible.value = true
    }
}
