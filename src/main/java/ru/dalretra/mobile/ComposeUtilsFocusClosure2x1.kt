/*
 * After the given delay, marks the focused state true and requests focus, skipping both when
 * already focused unless forced.
 */
package ru.dalretra.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ComposeUtilsFocusClosure2x1(
    private val delayMillis: Long,
    private val force: Boolean,
    private val focusRequester: FocusRequester,
    private val focusedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        // With force false and focusedState already true nothing happens; force true requests
        // focus again.
        if (force || !focusedState.value) {
            focusedState.value = true
            focusRequester.requestFocus()
        }
    }
}
