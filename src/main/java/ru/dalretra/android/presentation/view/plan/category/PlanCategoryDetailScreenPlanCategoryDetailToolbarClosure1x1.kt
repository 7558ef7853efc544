/*
 * Draws the toolbar action icon at 24 dp in the accent colour, choosing its image and
 * accessibility label from the hasPlan flag fixed at construction.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

internal class PlanCategoryDetailScreenPlanCategoryDetailToolbarClosure1x1(
    private val hasPlan: Boolean
) {

    /**
     * Must be called from composable code; it emits exactly one Icon and resolves both the
     * drawable and the label from resources.
     */
    @Composable
    fun drawToolbarIcon() {
            // With hasPlan true, the edit-sheet drawable is shown and labelled with the common
            // edit string.
            if (this.hasPlan) {
                Icon(
                    painterResource(R.drawable.ic_edit_sheet),
                    stringResource(R.string.common_edit),
                    Modifier.size(24.dp),
                    ZenColor.accent,
                )
            } else {
                // With hasPlan false, the plus-card drawable is shown and labelled with the
                // add-to-plans string.
                Icon(
                    painterResource(R.drawable.ic_plus_card),
                    stringResource(R.string.planSummaryMenu_addToPlans),
                    Modifier.size(24.dp),
                    ZenColor.accent,
                )
            }
    }
}
