/*
 * Writes a picker state into a shared holder, and skips the write when the held value already
 * equals it.
 */
package ru.dalretra.mobile.presentation.view.userspace.payeepicker

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.PayeePickerState

/**
 * Effect — copies newState into the state holder when it differs.
 */
internal class PayeePickerScreenPayeePickerScreenClosure5x1(
    private val newState: PayeePickerState,
    private val stateDelegate: ChartRadiusState<PayeePickerState?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // The check uses equals: a null held value is replaced, while an equal but distinct object
        // leaves the holder as it is.
        if (newState != stateDelegate.value) stateDelegate.value = newState
    }
}
