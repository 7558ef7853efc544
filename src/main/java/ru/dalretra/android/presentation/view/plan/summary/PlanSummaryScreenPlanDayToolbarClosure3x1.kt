/*
 * Composable content that shows the captured title as a Text in the regular large body style from
 * the app typography.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.dalretra.android.presentation.view.theme.ZenTypography as AppTypography

/**
 * The title is fixed at construction, so showing different text needs a new instance.
 */
internal class PlanSummaryScreenPlanDayToolbarClosure3x1(
    private val title: String,
    private val dirty: Int = 0,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(
            text = title,
            style = AppTypography.RegularTextStyles.bodyLargeStyle,
        )
    }
}
