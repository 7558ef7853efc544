/*
 * Builds the full-screen plan intro sheet from a PlanIntroViewState, sending user actions to
 * onEvent as PlanIntroAction values. PlanSummaryIntroScreen stacks four layers in one Box: a
 * scrolling column, a top fade strip, a close button and a column anchored to the bottom. The
 * scrolling column shows Header, then Content, then a spacer whose height follows
 * offerSubscription. Content builds two InfoBlock lists, each with InfoRow bullets, and a
 * SubscriptionBlock that draws nothing when subscriptionText is empty.
 */
package ru.dalretra.android.presentation.view.plan.intro

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroViewState

@Composable
fun PlanSummaryIntroScreen(
    uiState: PlanIntroViewState,
    onEvent: (PlanIntroAction) -> Unit
) {
    // Only the top corners are rounded (10dp) and the bottom is square, so the sheet looks
    // attached to the bottom edge.
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(
            topStart = 10.dp,
            topEnd = 10.dp,
            bottomStart = 0.dp,
            bottomEnd = 0.dp
        )
        , color = MaterialTheme.colorScheme.background,
    ) {
        // Box draws its children in declaration order, so each later layer (fade, close button,
        // bottom column) is painted over the scrolling content.
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Header()
                Content(uiState)
                // The trailing spacer lets the last scrolled content move up out from under the
                // bottom-anchored column: 178dp when offerSubscription is true, 128dp otherwise.
                Spacer(modifier = Modifier.height(if (uiState.offerSubscription) 178.dp else 128.dp))
            }

            // Fade effect
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(
                        Brush.verticalGradient(
                            0f to MaterialTheme.colorScheme.background,
                            0.2f to MaterialTheme.colorScheme.background,
                            1f to MaterialTheme.colorScheme.background.copy(alpha = 0f)
                        )
                    )
            )

            // Close button
            IconButton(
                onClick = remember(onEvent) { PlanSummaryIntroScreenPlanSummaryIntroScreenClosure1x1x2x1(onEvent) },
                modifier = Modifier
                    .padding(start = 12.dp, top = 20.dp)
                    .size(32.dp)
            ) {
                // Box aligns children top-start by default, so the 20dp top padding and 12dp start
                // padding place this 32dp button over the fade strip.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = ZenColor.hover
                )
            }

            // Aligned to BottomCenter, this column stays fixed while the column above scrolls
            // behind it. Its content comes from
            // PlanSummaryIntroScreenPlanSummaryIntroScreenClosure1x1x3, built from uiState,
            // onEvent and 0 and then applied to this ColumnScope.
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                content = { PlanSummaryIntroScreenPlanSummaryIntroScreenClosure1x1x3(uiState, onEvent, 0)(this) }
            )
        }
    }
}

/**
 * Emits the logo, title and centred description straight into the caller's centred Column, so
 * their order here is their order on screen.
 */
@Composable
private fun Header() {
    Image(
        painter = painterResource(id = R.drawable.ic_intro_logo),
        contentDescription = null,
        modifier = Modifier
            .wrapContentSize()
            .padding(top = 44.dp)
    )
    Text(
        text = stringResource(
            R.string.planIntro_title
        ),
        modifier = Modifier
            .wrapContentSize()
            .padding(start = 34.dp, top = 24.dp, end = 34.dp),
        style = ZenTypography.RegularTextStyles.sectionTitleStyle
    )

    Text(
        text = stringResource(
            R.string.planIntro_description,
        ),
        modifier = Modifier
            .wrapContentSize()
            .padding(horizontal = 34.dp, vertical = 12.dp),
        textAlign = TextAlign.Center,
        style = ZenTypography.RegularTextStyles.subtitleStyle.copy(
            color = ZenColor.hover
        ),
    )

}

/**
 * Like Header, this emits directly into the scrolling Column. Each section is spaced by its own
 * top padding rather than by spacers.
 */
@Composable
private fun Content(uiState: PlanIntroViewState) {
    Image(
        painter = painterResource(id = R.drawable.plan_intro_chart),
        contentDescription = null,
        modifier = Modifier
            .wrapContentSize()
            .padding(top = 8.dp)
    )

    Text(
        text = stringResource(
            R.string.planIntro_info_header_plansTakeAccount
        ),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth()
            .padding(start = 32.dp, top = 40.dp, end = 32.dp),
        style = ZenTypography.RegularTextStyles.largeTitleStyle
    )

    InfoBlock(
        lineColor = ZenColor.Accents.blue(),
        title = stringResource(
            R.string.planIntro_info_subheadline_allYourMoney
        ),
        rows = listOf(
            stringResource(
                R.string.planIntro_info_balance
            ),
            stringResource(
                R.string.planIntro_info_manuallyAddedIncome
            ),
            stringResource(
                R.string.planIntro_info_forecast
            )
        ),
        modifier = Modifier
            .padding(start = 32.dp, top = 15.dp, end = 32.dp)
    )

    InfoBlock(
        lineColor = ZenColor.hover,
        title = stringResource(
            R.string.planIntro_info_subheadline_allExpenses
        ),
        rows = listOf(
            stringResource(
                R.string.planIntro_info_scheduledPayments
            ),
            stringResource(
                R.string.planIntro_info_forecastExpensesToCategory
            )
        ),
        modifier = Modifier
            .padding(start = 32.dp, top = 16.dp, end = 32.dp)
    )

    // The 24dp top padding travels inside the modifier, so when subscriptionText is empty the
    // padding is not laid out either.
    SubscriptionBlock(
        text = uiState.subscriptionText,
        modifier = Modifier
            .padding(start = 16.dp, top = 24.dp, end = 16.dp)
    )
}

/**
 * Draws a small legend mark (a solid line over a dashed line in lineColor) beside a title and a
 * bulleted list of rows. Pairing fillMaxWidth with wrapContentWidth makes the block span the full
 * width but centres its content when that content is narrower.
 */
@Composable
private fun InfoBlock(
    lineColor: Color,
    title: String,
    rows: List<String>,
    modifier: Modifier
) {
    Row(
        modifier = modifier.then(
            Modifier
                .fillMaxWidth()
                .wrapContentWidth()
        )
    ) {
        // The canvas is 18×13dp. The 3dp top padding leaves room for the half of the solid stroke
        // that falls above y = 0.
        Canvas(
            modifier = Modifier
                .padding(start = 1.dp, top = 3.dp)
                .width(18.dp)
                .height(13.dp)
        ) {
            // The stroke is 2dp wide and centred on y = 0, so it spans −1dp to 1dp. The round caps
            // reach 1dp past each end, and the 0.5dp inset keeps that overshoot to 0.5dp.
            drawLine(
                color = lineColor,
                start = Offset(
                    x = 0.5.dp.toPx(),
                    y = 0f
                ),
                end = Offset(
                    x = size.width - 0.5.dp.toPx(),
                    y = 0f,
                ),
                strokeWidth = 2.dp.toPx(),
                cap = StrokeCap.Round
            )

            // Dashed line below the solid one
            drawLine(
                color = lineColor,
                start = Offset(0f, 12.dp.toPx()),
                end = Offset(size.width, 12.dp.toPx()),
                strokeWidth = 1.5.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(1.5.dp.toPx(), 1.8.dp.toPx()),
                )
            )
        }
        // weight(1f) gives this column the width left after the 18dp canvas and 19dp gap, so long
        // titles and rows wrap instead of pushing the row wider.
        Column(
            modifier = Modifier
                .padding(start = 19.dp)
                .fillMaxWidth()
                .weight(1f)
                .wrapContentWidth()
        ) {
            // Заголовок для блока
            Text(
                text = title,
                style = ZenTypography.RegularTextStyles.footnoteStyle.copy(
                    lineHeight = 16.sp
                )
            )

            // The first bullet gets 7dp of top padding and each later one 6dp, separating the list
            // slightly more from the title than the bullets from each other.
            rows.forEachIndexed { index, row ->
                InfoRow(
                    text = row,
                    modifier = Modifier
                        .padding(top = if (index == 0) 7.dp else 6.dp)
                )
            }
        }
    }
}

@Composable
private fun InfoRow(
    text: String,
    modifier: Modifier
) {
    // Each row is a bullet dot followed by its text, centred within the full width the same way as
    // InfoBlock.
    Row(
        modifier = modifier.then(
            Modifier
                .fillMaxWidth()
                .wrapContentWidth()
        ),
    ) {
        // A Divider sized to 4dp and clipped to a circle serves as the bullet dot. The 8dp top
        // padding lowers it to sit beside the text's first line.
        Divider(
            modifier = Modifier
                .padding(top = 8.dp, end = 12.dp)
                .size(4.dp)
                .clip(shape = CircleShape),
            color = ZenColor.hover
        )
        Text(
            text = text,
            style = ZenTypography.RegularTextStyles.footnoteStyle,
        )
    }
}

@Composable
private fun SubscriptionBlock(
    text: String,
    modifier: Modifier
) {
    // Returning before any layout means an empty text leaves no border, icon or padding behind.
    if (text.isEmpty()) return

    // The border is applied before the padding, so it is drawn at the outer edge and the 24/10dp
    // padding sits inside the 12dp rounded frame.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.then(
            Modifier
                .fillMaxWidth()
                .wrapContentWidth()
                .border(
                    width = 1.dp,
                    color = ZenColor.SeparatorAndBorder.border,
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(start = 24.dp, top = 24.dp, end = 10.dp, bottom = 24.dp)
        )
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_premium_plan),
            contentDescription = null,
            modifier = Modifier
                .wrapContentSize()
        )
        // weight(1f) lets the text take all width remaining after the icon, so long text wraps
        // inside the frame.
        Text(
            text = text,
            modifier = Modifier
                .padding(start = 16.dp)
                .fillMaxWidth()
                .weight(1f)
                .wrapContentWidth(),
            style = ZenTypography.RegularTextStyles.footnoteStyle.copy(
                lineHeight = 16.sp
            ),
        )
    }
}
