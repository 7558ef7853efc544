/*
 * Wraps onSelectAllClick as a no-argument callback, and each invoke calls it once.
 */
package ru.dalretra.android.presentation.view.theme

internal class ToolbarsSelectionToolbarClosure1x1x2x1(
    private val onSelectAllClick: () -> Unit,
) : () -> Unit {

    override fun invoke() = click()

    private fun click() = onSelectAllClick()
}
