/*
 * Wraps a long-click callback held in a State as an offset handler: each call runs the lambda
 * current at that moment and ignores the offset.
 */
package ru.dalretra.android.presentation.view.plan

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

internal class OperationRowsOperationItemClosure2x1x1(
    private val onLongClickState: State<() -> Unit>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onLongClickState.value.invoke()
    }
}
