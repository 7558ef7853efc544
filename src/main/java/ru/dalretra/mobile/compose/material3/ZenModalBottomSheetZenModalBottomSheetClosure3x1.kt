/*
 * Runs onCompose first. Then, if the sheet should be hidden but still shows, it hides it and calls
 * onDismissRequest with false once hiding has really ended.
 */
package ru.dalretra.mobile.compose.material3

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ZenModalBottomSheetZenModalBottomSheetClosure3x1(
    private val onCompose: () -> Unit,
    private val isVisible: Boolean,
    private val sheetState: SheetState,
    private val scope: CoroutineScope,
    private val onDismissRequest: State<(Boolean) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(effectScope: CoroutineScope) {
        onCompose()
        if (!isVisible && sheetState.isVisible) {
            // The hide is launched in scope rather than effectScope, so it is not cancelled
            // together with the effect.
            scope.launch {
                try {
                    sheetState.hide()
                } catch (e: CancellationException) {
                    // отмена hide не пробрасывается, видимость проверяется ниже
                }
                // A cancelled hide may leave the sheet visible, and then no dismissal is reported.
                if (!sheetState.isVisible) {
                    onDismissRequest.value.invoke(false)
                }
            }
        }
    }
}
