/*
 * Hides the sheet by animating sheetState to Hidden; the scope argument is unused.
 */
package ru.dalretra.mobile.compose.material3

import kotlinx.coroutines.CoroutineScope
import unnamed.BottomSheetState
import unnamed.BottomSheetValue

/** Анимирует [sheetState] в скрытое состояние. */
internal class ZenBottomSheetZenBottomSheetLayoutClosure2x1x1x1(
    private val sheetState: BottomSheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheetState.animateTo(BottomSheetValue.Hidden)
    }
}
