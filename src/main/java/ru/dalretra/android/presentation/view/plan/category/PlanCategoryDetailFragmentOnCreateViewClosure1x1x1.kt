package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.coroutineScope

internal class PlanCategoryDetailFragmentOnCreateViewClosure1x1x1(
    private val fragment: PlanCategoryDetailFragment
):Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, it: Int) {
        drawContent(composer, it)
    }

    fun drawContent(composer: Composer, `$changed`: Int) {
        // Skip recomposition when the inputs are unchanged
        if ((`$changed` and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-419321273, `$changed`, -1, "ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment.onCreateView.<anonymous>.<anonymous>.<anonymous> (PlanCategoryDetailFragment.kt:122)")
            }
            fragment.renderDetailsScreen(composer, 8)
            // The replaceable group keeps slot positions stable while the AnimatedVisibility block
            // is added or removed, so the sheet's presence does not shift later state such as the
            // LaunchedEffect.
            composer.startReplaceableGroup(-842603695)

            // Only while open is the children screen composed; when closed it leaves composition
            // at once, so the exit animation never plays.
            if (fragment.getSheetOpenOf()) {
                AnimatedVisibility(
                    fragment.getSheetOpenOf(),
                    null,
                    null,
                    null,
                    null,
                    composableLambda(
                        composer,
                        -199172364,
                        true,
                        { childrenTransition: AnimatedVisibilityScope, composer: Composer, it: Int ->
                            if (isTraceInProgress()) {
                                traceEventStart(-199172364, it, -1, "ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment.onCreateView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PlanCategoryDetailFragment.kt:125)")
                            }
                            fragment.renderChildrenScreen(composer, 8)
                            if (isTraceInProgress()) {
                                traceEventEnd()
                            }
                        }
                    ),
                    composer,
                    196608,
                    30
                )
            }
            composer.endReplaceableGroup()

            // Keyed on the open flag, so the load restarts each time the sheet opens or closes and
            // the previous load is cancelled.
            LaunchedEffect(
                fragment.getSheetOpenOf(),
                {
                    coroutineScope {
                        // With no row or period there is nothing to load, and neither view model
                        // is touched.
                        val row = fragment.getSummaryRowOf() ?: return@coroutineScope
                        val period = fragment.getPeriodOf() ?: return@coroutineScope
                        // The flag is read again inside the coroutine, so the value current at
                        // launch decides which view model loads.
                        if (fragment.getSheetOpenOf()) {
                            fragment.childrenViewModel.load(row, period)
                        } else {
                            fragment.viewModel.load(row, period)
                        }
                    }
                },
                composer,
                64
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
