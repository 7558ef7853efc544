package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

import ru.dalretra.mobile.platform.Locale
import ru.dalretra.mobile.platform.getDefault
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ChartPager(
    data: List<PlanSummaryViewState.Header>,
    isDaySelected: Boolean,
    dayDetails: PlanSummaryViewState.Content.DayDetails?,
    locale: Locale = Locale.getDefault(),
    onNavigationEvent: (Any?) -> Unit,
    onPageSelected: (Int) -> Unit
) {
    // Opens on index 1, the middle of the header list, so there is a neighbour page on each side
    // to swipe to.
    val pagerState = rememberPagerState(initialPage = 1)
    // Kept as local state rather than read from data directly, so the list only changes after the
    // pager has been repositioned.
    var headers by remember { mutableStateOf(data) }
    // When the middle period changes, go back to the middle page before showing the new headers
    LaunchedEffect(data) {
        // Compares only index 1, so data and headers must each hold at least two entries; a
        // shorter list throws here.
        if (headers[1].period != data[1].period) {
            // Runs before the headers are swapped so the pager already sits on the middle page
            // when the new list appears, instead of showing a neighbour of the new period.
            pagerState.s(1)
        }
        headers = data
    }
    // Keyed on the scroll flag, so the effect is torn down and rebuilt each time a swipe starts or
    // stops.
    DisposableEffect(pagerState.isScrollInProgress) {
        ChartPagerDisposable(onPageSelected, pagerState)
    }
    HorizontalPager(
        count = headers.size,
        state = pagerState,
        userScrollEnabled = headers[1].isScrollEnabled
    ) { page ->
        val header = headers[page]
        Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
            Box {
                AnimatedVisibility(
                    visible = !isDaySelected,
                    enter = fadeIn(tween()),
                    exit = fadeOut(tween()),
                    content = PlanSummaryScreenChartPagerClosure3x1x1x1(header, locale, onNavigationEvent)
                )
                // Both layers share one Box and fade in opposite directions, so one cross-fades
                // into the other when isDaySelected flips.
                AnimatedVisibility(
                    visible = isDaySelected,
                    enter = fadeIn(tween()),
                    exit = fadeOut(tween()),
                    content = PlanSummaryScreenChartPagerClosure3x1x1x2(dayDetails, locale)
                )
            }
            Spacer(Modifier.height(12.dp))
            // Remembered per onNavigationEvent so SummaryChart gets the same callback across
            // recompositions.
            val onPeriodSelected = remember(onNavigationEvent) {
                PlanSummaryScreenChartPagerClosure3x1x2x1(onNavigationEvent)
            }
            val onClick = remember(onNavigationEvent) {
                PlanSummaryScreenChartPagerClosure3x1x3x1(onNavigationEvent)
            }
            SummaryChart(
                header.chart,
                header.mode,
                Modifier.padding(horizontal = 16.dp).fillMaxWidth().wrapContentHeight(),
                locale,
                onPeriodSelected = onPeriodSelected,
                onClick = onClick
            )
        }
    }
}

/**
 * Uses the same length for dash and gap; for example, interval 4.dp gives 4-dp dashes with 4-dp
 * spaces, shifted by phase.
 */
fun DrawScope.planPathEffect(interval: Dp, phase: Dp): PathEffect =
    PathEffect.dashPathEffect(
        arrayOf(interval.toPx(), interval.toPx()).toFloatArray(),
        phase.toPx()
    )
