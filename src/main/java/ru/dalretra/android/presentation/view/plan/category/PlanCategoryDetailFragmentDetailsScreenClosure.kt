package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.layout.j_2
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

/**
 * Composable body of the bottom sheet; the receiver is passed through so the add menu is laid out
 * in the sheet's own scope.
 */
internal class PlanCategoryDetailFragmentDetailsScreenClosure(
    private val value: PlanCategoryDetailsViewState,
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val fragment: PlanCategoryDetailFragment
):Function3<j_2, Composer, Int, Unit> {
    override fun invoke(zenBottomSheetLayout: j_2, composer: Composer, it: Int) {
        drawSheetContent(zenBottomSheetLayout, composer, it)
    }

    fun drawSheetContent(
        `$this$ZenBottomSheetLayout`: j_2,
        composer: Composer,
        `$changed`: Int
    ) {
        var `$changed` = `$changed`
        // Bits 0..2 of $changed describe the receiver; when zero the state is unknown, so it is
        // compared here and marked changed (4) or unchanged (2).
        if ((`$changed` and 14) == 0) {
            `$changed` =
                `$changed` or if (composer.changed(`$this$ZenBottomSheetLayout`)) 4 else 2
        }
        // Skip recomposition when the inputs are unchanged
        if ((`$changed` and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(763893762, `$changed`, -1, "ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment.DetailsScreen.<anonymous> (PlanCategoryDetailFragment.kt:178)")
            }
            showAddMenu(
                `$this$ZenBottomSheetLayout`,
                value.planCanBeFinished(),
                PlanCategoryDetailFragmentDetailsScreenClosure1x1(scope, modalBottomSheetState),
                PlanCategoryDetailFragmentDetailsScreenClosure1x2(fragment),
                { fragment.viewModel.onMenuPrimaryClick() },
                { fragment.viewModel.onMenuSecondaryClick() },
                composer,
                `$changed` and 14
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
