/*
 * Click handler that sets the shared bottom-sheet variant state to 2, recomposing whatever reads
 * it.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.MutableState

    internal class PlanSummaryScreenPlanSummaryScreenClosure1x6x1x1(
        private val bottomSheetVariant: MutableState<Int>,
    ) : () -> Unit {
        override fun invoke() {
            bottomSheetVariant.value = 2
        }
    }
