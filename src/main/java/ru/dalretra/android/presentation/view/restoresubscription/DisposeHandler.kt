/*
 * Reports Dismissed to the given callback when the owning DisposableEffect is disposed, either on
 * leaving composition or on a key change.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.runtime.DisposableEffectResult

class DisposeHandler(
    private val onEvent: (RestoreSubscriptionNavigationEvent) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onEvent(RestoreSubscriptionNavigationEvent.Dismissed)
    }
}
