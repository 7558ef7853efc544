package ru.dalretra.mobile.presentation.view.userspace.tagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.UserSpaceSelection
import unnamed.UserSpaceTagPickerState

/**
 * Effect — fires onDone with the picked result when the picker state holds one.
 */
internal class UserSpaceTagPickerScreenUserSpaceTagPickerScreenClosure3x1(
    private val state: UserSpaceTagPickerState?,
    private val onDone: (UserSpaceSelection) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * A null state or a null result skips onDone, so the callback fires only for an actual
     * selection.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state?.result?.let { onDone(it) }
    }
}
