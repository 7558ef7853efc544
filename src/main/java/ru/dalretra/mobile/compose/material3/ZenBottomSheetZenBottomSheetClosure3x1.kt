/*
 * Calls onDismissRequest once when the sheet is hidden while the caller still wants it visible.
 * Repeat calls are blocked by the shared dismissCallbackSent flag.
 */
package ru.dalretra.mobile.compose.material3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import unnamed.BottomSheetState

/** Если [sheetState] уже скрыт, а флаг открытия ещё true — один раз вызвать onDismissRequest. */
internal class ZenBottomSheetZenBottomSheetClosure3x1(
    private val isVisible: Boolean,
    private val sheetState: BottomSheetState,
    private val dismissCallbackSent: MutableState<Boolean>,
    private val currentOnDismissRequest: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // isVisible is fixed at construction, so only sheetState.isVisible can change this value.
        // When isVisible is false, the value stays false.
        snapshotFlow { isVisible && !sheetState.isVisible }
            .distinctUntilChanged()
            .collectLatest { shouldDismiss ->
                if (shouldDismiss && !dismissCallbackSent.value) {
                    // The flag is set before invoking, so the callback is not sent again while the
                    // flag is true.
                    dismissCallbackSent.value = true
                    currentOnDismissRequest.value.invoke()
                }
            }
    }
}
