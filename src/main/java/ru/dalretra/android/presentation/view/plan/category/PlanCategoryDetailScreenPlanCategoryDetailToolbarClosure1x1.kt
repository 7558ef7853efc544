package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * Composable lambda for the toolbar action icon: an edit icon when a plan exists, an add-to-plans
 * icon otherwise, both accent-coloured and 24dp.
 */
internal class PlanCategoryDetailScreenPlanCategoryDetailToolbarClosure1x1(
    private val hasPlan: Boolean
) : (Composer, Int) -> Unit {

    private fun drawToolbarIcon(composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this group
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Tracing calls run only while a trace is being recorded, so normal frames pay just
            // this check.
            if (isTraceInProgress()) {
                traceEventStart(-753684956, changed, -1, "ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailToolbar.<anonymous>.<anonymous> (PlanCategoryDetailScreen.kt:245)")
            }

            // Each branch sits in its own replaceable group with a distinct key so switching
            // hasPlan swaps the icon instead of reusing the other branch's slots.
            if (this.hasPlan) {
                composer.startReplaceableGroup(-303404990)
                Icon(
                    painterResource(R.drawable.ic_edit_sheet, composer, 0),
                    stringResource(R.string.common_edit, composer, 0),
                    Modifier.size(24.dp),
                    ZenColor.accent,
                    composer,
                    392,
                    0
                )
                // Every startReplaceableGroup must be closed by its matching end before leaving
                // the branch, or the composer's group stack is left unbalanced.
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-303404605)
                Icon(
                    painterResource(R.drawable.ic_plus_card, composer, 0),
                    stringResource(R.string.planSummaryMenu_addToPlans, composer, 0),
                    Modifier.size(24.dp),
                    ZenColor.accent,
                    composer,
                    392,
                    0
                )
                composer.endReplaceableGroup()
            }

            // Closes the trace section opened above, under the same condition so start and end
            // stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(composer: Composer, changed: Int) {
        drawToolbarIcon(composer, changed)
    }
}
