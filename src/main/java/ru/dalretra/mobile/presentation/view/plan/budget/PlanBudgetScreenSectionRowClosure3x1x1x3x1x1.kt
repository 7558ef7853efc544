package ru.dalretra.mobile.presentation.view.plan.budget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.nt0

internal class PlanBudgetScreenSectionRowClosure3x1x1x3x1x1(
    private val relocationRequester: nt0
) : suspend (CoroutineScope) -> Unit {

    /**
     * The 100 ms pause lets layout settle before the relocation request, so the row is brought
     * into view at its measured position.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Give the layout a moment before bringing the row into view
        delay(100L)
        (relocationRequester as androidx.compose.foundation.relocation.a).b(null)
    }
}
