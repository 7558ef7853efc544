/*
 * Callback that sets visible to true. Repeated calls keep it true, and it never sets it back to
 * false.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class AccountsUniteScreenAccountsUniteConfirmScreenClosure5x1x1(
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        visible.value = true
    }
}
