/*
 * Stacks several toolbar variants and a category header in one column. Each gets fixed text and
 * no-op callbacks, so the variants can be viewed side by side.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

/** Headers shown with several sample counts, followed by a category header. */
internal object ComposableSingletonsPlanSummaryScreenKtClosure3 : @Composable () -> Unit {
    /**
     * The opt-in is required because TopAppBarDefaults.pinnedScrollBehavior is marked experimental
     * in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        Column {
            // The same title is shown with 0, 8, 10 and 999 as the second argument, which covers
            // zero through three-digit values.
            PlanSummaryToolbar("Планы", 0, {}, {})
            PlanSummaryToolbar("Планы", 8, {}, {})
            PlanSummaryToolbar("Планы", 10, {}, {})
            PlanSummaryToolbar("Планы", 999, {}, {})
            PlanSummaryCategoryHeader("План на день", TopAppBarDefaults.pinnedScrollBehavior(), true, {})
        }
    }
}
