/*
 * Scrolls the container to the selected row's stored position when asked to. It reads the float
 * that the row-layout code wrote into the shared MutableState.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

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
        if (scrollToSelected) {
            // The stored float is rounded to whole pixels, so 412.6 becomes 413. When
            // scrollToSelected is false, nothing scrolls.
            val offset = getSelectedRowPosition(selectedRowPosition).roundToInt()
            scrollState.animateScrollTo(offset, SpringSpec(stiffness = 50.0f))
        }
    }
}
