/*
 * Adapts onSelectClick to a Boolean callback by ignoring the Boolean. With index 2, both
 * invoke(true) and invoke(false) call onSelectClick(2).
 */
package ru.dalretra.android.presentation.view.auth

internal class AccountsUniteScreenAccountsUniteInitClosure3x2x2x1x1x1x1x1x1(private val onSelectClick: (Int) -> Unit, private val index: Int) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = onSelectClick(index)
}
