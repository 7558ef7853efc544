/*
 * No-argument callback whose invoke does nothing and returns Unit.
 */
package ru.dalretra.android.presentation.view.theme

internal object ToolbarsZenTopAppBarClosure : () -> Unit {

    override fun invoke() = noOp()

    private fun noOp() = Unit
}
