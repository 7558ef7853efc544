/*
 * Sets snapPending to true through setSnapPending when the disposable effect is disposed.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class SnapDisposable(
    private val snapPending: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        setSnapPending(snapPending, true)
    }
}
