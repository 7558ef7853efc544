/*
 * Suspending callback whose only action is to request focus on the captured focus handle.
 */
package ru.dalretra.mobile.presentation.view.userspace

import kotlinx.coroutines.CoroutineScope
import unnamed.FocusHandle

internal class UserSpaceTunerNavigationCreateFilterNameBottomSheetContentClosure2x1(
    private val focusRequester: FocusHandle,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
