/*
 * Suspend block that reports the selection. It takes selectedItems from the view state captured at
 * construction and passes them to onSelected on the receiver, cast to TagPickerScreenCallbacks.
 * The state is not read again when the block runs.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.TagPickerCallbacks
import unnamed.TagPickerScreenCallbacks
import unnamed.TagPickerViewState

internal class TagPickerScreenTagPickerScreenClosure6x1(
    private val listener: TagPickerCallbacks,
    private val state: TagPickerViewState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val callbacks = listener as TagPickerScreenCallbacks
        callbacks.onSelected(state.selectedItems())
    }
}
