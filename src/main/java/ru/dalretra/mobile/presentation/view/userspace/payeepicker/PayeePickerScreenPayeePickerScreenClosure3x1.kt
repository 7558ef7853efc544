package ru.dalretra.mobile.presentation.view.userspace.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeePickerState
import unnamed.UserSpaceSelection

/**
 * Effect — fires onDone with the picked result when the picker state holds one.
 */
internal class PayeePickerScreenPayeePickerScreenClosure3x1(
    private val state: PayeePickerState?,
    private val onDone: (UserSpaceSelection) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * A null state or a null result skips onDone, so the effect fires only once a selection
     * exists.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state?.result?.let { onDone(it) }
    }
}
