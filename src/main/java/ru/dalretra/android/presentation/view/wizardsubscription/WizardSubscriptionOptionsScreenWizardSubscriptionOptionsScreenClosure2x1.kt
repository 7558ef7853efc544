/*
 * Suspending effect body that animates the scroll state to the stored position of the selected row
 * with a slow spring when scrollToSelected is set. When the flag is false, it does nothing.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure2x1(
    private val scrollToSelected: Boolean,
    private val scrollState: ScrollState,
    private val selectedRowPosition: MutableState<Float>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // We need to scroll
        if (scrollToSelected) {
            // The stored float is rounded because animateScrollTo takes an Int; for example, 240.6
            // becomes 241.
            scrollState.animateScrollTo(
                selectedRowPosition.value.roundToInt(),
                SpringSpec(stiffness = 50f)
            )
        }
    }
}
