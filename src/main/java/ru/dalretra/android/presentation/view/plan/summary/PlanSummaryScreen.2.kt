package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ThemeTypography
import ru.dalretra.android.presentation.view.theme.ZenColor

// Shows the sheet content that matches the given variant.
@Composable
private fun ColumnScope.BottomSheetContent(
    variant: Int,
    onNavigationEvent: (Any?) -> Unit,
    onHelpClick: () -> Unit,
    dismiss: () -> Unit
) {
    // Variants 2 and 3 exit with ExitTransition.None, so their content vanishes at once when the
    // variant changes; only variant 1 shrinks over 100 ms. Any other variant value shows none of
    // the three panels.
    AnimatedVisibility(
        visible = variant == 2,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = ExitTransition.None
    ) {
        PlanHelpCanAdd(dismiss)
    }
    AnimatedVisibility(
        visible = variant == 3,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = ExitTransition.None
    ) {
        // The closure is remembered per onNavigationEvent so the mode switch gets a stable
        // callback and is not recomposed just because this function ran again.
        PlanSummaryModeSwitch(
            remember(onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure2x1x1(onNavigationEvent) }
        )
    }
    AnimatedVisibility(
        visible = variant == 1,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = shrinkVertically(animationSpec = tween(durationMillis = 100))
    ) {
        // All four menu callbacks are keyed on both dismiss and onNavigationEvent; if either
        // lambda changes identity, each closure is rebuilt so it never calls a stale handler.
        AddMenuBottomSheetContent(
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x1x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x2x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x3x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x4x1(dismiss, onNavigationEvent) },
            onHelpClick
        )
    }
}

/**
 * Draws the fact total on the left and, when present, the plan residue on the right, each as its
 * own tap target.
 */
@Composable
private fun ChartHeader(
    factTitle: String,
    fact: String,
    residue: String?,
    factColor: androidx.compose.ui.graphics.Color,
    residueColor: androidx.compose.ui.graphics.Color,
    onTotalClick: () -> Unit,
    onPlanResidueClick: () -> Unit
) {
    // SpaceBetween pushes the residue column to the right edge; with no residue the fact column
    // stays on the left alone.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            modifier = Modifier
                .wrapContentSize()
                .clickable(onClick = onTotalClick)
        ) {
            Text(
                text = factTitle,
                style = ThemeTypography.Styles.caption.copy(color = ZenColor.sheet, lineHeight = 16.sp)
            )
            Text(
                text = fact,
                style = ThemeTypography.Styles.amount.copy(color = factColor, lineHeight = 32.sp)
            )
        }
        // A null residue hides the residue column entirely, caption included, so
        // onPlanResidueClick cannot fire.
        if (residue != null) {
            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .clickable(onClick = onPlanResidueClick),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = stringResource(R.string.planSummary_planResidueCaption),
                    style = ThemeTypography.Styles.caption.copy(color = ZenColor.sheet, lineHeight = 16.sp)
                )
                // Medium weight sets the residue apart from the fact amount, which keeps the
                // style's own weight.
                Text(
                    text = residue,
                    style = ThemeTypography.Styles.amount.copy(
                        color = residueColor,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 32.sp
                    )
                )
            }
        }
    }
}
