/*
 * Disposal result whose dispose does nothing, for effects without cleanup.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {

    override fun dispose() = Unit
}
