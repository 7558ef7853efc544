/*
 * Wraps onPeriodClick as a callback, and each invoke calls it once.
 */
package ru.dalretra.android.presentation.view.theme

internal class ToolbarsCalendarToolbarClosure1x1x2x1(
    private val onPeriodClick: () -> Unit,
) : () -> Unit {

    override fun invoke() = click()

    private fun click() = onPeriodClick()
}
