/*
 * Stores a new tag-picker state in the shared holder only when it is not equal to the one already
 * held.
 */
package ru.dalretra.mobile.presentation.view.userspace.tagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.UserSpaceTagPickerState

/**
 * Effect — copies newState into the state holder when it differs.
 */
internal class UserSpaceTagPickerScreenUserSpaceTagPickerScreenClosure5x1(
    private val newState: UserSpaceTagPickerState,
    private val stateDelegate: ChartRadiusState<UserSpaceTagPickerState?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Equality is by equals, so a null held value is replaced, and an equal but distinct state
        // object is not written.
        if (newState != stateDelegate.value) stateDelegate.value = newState
    }
}
