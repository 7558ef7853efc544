/*
 * Brings the sheet's animation in line with the requested isVisible flag: it expands the sheet
 * when it should be shown and hides it otherwise. The dismissCallbackSent flag makes sure
 * onDismissRequest fires only once per hide.
 */
package ru.dalretra.mobile.compose.material3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import unnamed.BottomSheetState
import unnamed.BottomSheetValue

/**
 * Синхронизация [isVisible] с анимацией [sheetState].
 */
internal class ZenBottomSheetZenBottomSheetClosure2x1(
    private val isVisible: Boolean,
    private val sheetState: BottomSheetState,
    private val dismissCallbackSent: MutableState<Boolean>,
    private val currentOnDismissRequest: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isVisible) {
            // The flag is reset on show, so the next hide can report dismissal again.
            dismissCallbackSent.value = false
            if (!sheetState.isVisible) {
                sheetState.animateTo(BottomSheetValue.Expanded)
            }
        } else if (sheetState.isVisible && !dismissCallbackSent.value) {
            sheetState.animateTo(BottomSheetValue.Hidden)
            // This is checked again after the suspending animation, because the sheet may still be
            // visible or the callback may already have been sent.
            if (!sheetState.isVisible && !dismissCallbackSent.value) {
                dismissCallbackSent.value = true
                // The State is read at call time, so the latest callback runs.
                currentOnDismissRequest.value.invoke()
            }
        }
    }
}
