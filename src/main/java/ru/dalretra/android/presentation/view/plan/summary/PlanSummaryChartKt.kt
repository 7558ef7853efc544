/*
 * Draws a plan summary chart with Compose canvases: income and expense series, a value axis with
 * an optional negative zone, and date labels underneath. Chart picks either a placeholder view or
 * an interactive view. The interactive view keeps the canvas width and a selected day index as
 * state, turns tap and drag positions into day indices through a signed step, and reports them
 * through onDaySelected. Series values are fractions of the chart height, mapped to y = (1 -
 * value) * height, so 0 is the bottom edge and 1 the top. The labels area returns the rect of the
 * selected-day pill, and a tap inside that rect calls onClearSelection.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryChart
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.getDefault
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.format as getString
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Plan summary chart; a chart of type ZERO is shown as a placeholder.
 */
@Composable
fun Chart(
    chart: PlanSummaryChart,
    mode: PlanSummaryViewState.HeaderMode,
    modifier: Modifier = Modifier,
    locale: Locale2 = Locale2.getDefault(),
    colors: PlanChartColors = PlanSummaryChartDefaults.colors(),
    onDaySelected: (Int) -> Unit,
    onClearSelection: () -> Unit,
) {
    // A ZERO chart gets only a baseline, placeholder text and date labels; mode and both callbacks
    // are not passed on, so nothing in it can be selected.
    if (chart.type == PlanSummaryChart.Type.ZERO) {
        ZeroChart(
            chart = chart,
            locale = locale,
            modifier = modifier,
            colors = colors,
        )
    } else {
        InteractiveChart(
            chart = chart,
            mode = mode,
            modifier = modifier,
            locale = locale,
            colors = colors,
            onDaySelected = onDaySelected,
            onClearSelection = onClearSelection,
        )
    }
}

/**
 * Keeps its own selectedX so a tap or drag moves the marker at once, without waiting for the
 * caller; a new chart.selectedX from the caller overwrites it.
 */
@Composable
fun InteractiveChart(
    chart: PlanSummaryChart,
    mode: PlanSummaryViewState.HeaderMode,
    modifier: Modifier = Modifier,
    locale: Locale2 = Locale2.getDefault(),
    colors: PlanChartColors = PlanSummaryChartDefaults.colors(),
    onDaySelected: (Int) -> Unit,
    onClearSelection: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val textMeasurer = rememberTextMeasurer()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val notchCount = chart.xAxis.size.toFloat()
    var width by remember { mutableStateOf(0f) }

    // Pixel distance between neighbouring days, with the first date on one edge and the last on
    // the other. Example: width 300 px and 31 dates give 300 / 30 = 10 px; in RTL it is -10 px, so
    // indices grow leftwards from the right edge.
    val xStep by remember(width, notchCount) {
        derivedStateOf {
            width / (notchCount - 1) * if (isRtl) -1 else 1
        }
    }
    // Seeded once from the chart; later upstream changes arrive only through the LaunchedEffect
    // below.
    var selectedX by remember {
        mutableStateOf(chart.selectedX)
    }

    // Runs whenever the caller's selection changes, for example to null after a clear, and
    // replaces any local selection.
    LaunchedEffect(chart.selectedX) {
        selectedX = chart.selectedX
    }

    Column(modifier = modifier) {
        // Holds the last drag callback launched, so the next drag step or a tap can cancel it; a
        // cancel that lands before the launched block starts drops that call.
        var debouncingJob by remember {
            mutableStateOf<Job?>(null)
        }
        // Read by drawChartSeries: any selected day draws both series in their active colors.
        val isDaySelected by remember(selectedX) {
            derivedStateOf {
                selectedX != null
            }
        }

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(PlanSummaryChartDefaults.chartHeight)
                .background(colors.background)
                .onSizeChanged { width = it.width.toFloat() }
                .pointerInput(xStep, chart.xAxis) {
                    detectTapGestures { offset: Offset ->
                        val notch = roundedNotchIndex(offset.x, xStep, if (isRtl) width else 0f)
                        // Taps that round outside the date range are ignored.
                        if (notch in chart.xAxis.indices) {
                            // A tap overrides any pending drag report and reports its own index
                            // synchronously.
                            debouncingJob?.cancel()
                            selectedX = notch
                            onDaySelected(notch)
                        }
                    }
                }
                .pointerInput(xStep, chart.xAxis) {
                    detectDragGestures { change, _ ->
                        val notch = roundedNotchIndex(change.position.x, xStep, if (isRtl) width else 0f)
                        // Reports only when the drag enters a different day, so moving within one
                        // day sends nothing.
                        if (notch in chart.xAxis.indices && notch != selectedX) {
                            selectedX = notch
                            debouncingJob?.cancel()
                            // Launched rather than called directly, so the callback can still be
                            // cancelled by the next drag step before it runs.
                            debouncingJob = scope.launch {
                                onDaySelected(notch)
                            }
                        }
                    }
                },
        ) {
            // X of index 0: the right edge in RTL, the left edge otherwise; always used together
            // with the signed xStep.
            val localWidth: Float = if (isRtl) size.width else 0f
            // Drawing order matters: the axis, zero line and negative scrim first, the series over
            // them, and the selection markers on top.
            drawValueAxis(
                chart = chart,
                isRtl = isRtl,
                locale = locale,
                textMeasurer = textMeasurer,
                colors = colors,
            )
            drawChartSeries(
                x = localWidth,
                xStep = xStep,
                chart = chart,
                mode = mode,
                colors = colors,
                isDaySelected = isDaySelected,
            )
            drawSelectedDay(
                x = localWidth,
                xStep = xStep,
                chart = chart,
                mode = mode,
                colors = colors,
                selectedX = selectedX,
            )
        }

        // A separate canvas below the chart; both fill the Column's width, so the same xStep lines
        // labels up with the plotted days.
        XAxisLabelsArea(
            chart = chart,
            xStep = xStep,
            selectedX = selectedX,
            locale = locale,
            colors = colors,
            onClearSelection = onClearSelection,
        )
    }
}

/**
 * Draws the date labels and remembers the rect of the selected-day pill for hit testing. The
 * default xStep of 0 puts every day at the origin edge.
 */
@Composable
private fun XAxisLabelsArea(
    chart: PlanSummaryChart,
    xStep: Float = 0f,
    selectedX: Int? = null,
    textMeasurer: TextMeasurer = rememberTextMeasurer(),
    locale: Locale2 = Locale2.getDefault(),
    colors: PlanChartColors = PlanSummaryChartDefaults.colors(),
    onClearSelection: () -> Unit,
) {
    val clearSelectionIcon = painterResource(id = R.drawable.ic_cross_gray)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Assigned from the draw block on every frame; the pointerInput below is keyed on it, so the
    // tap detector restarts whenever the rect changes.
    var selectedPointerRect by remember {
        mutableStateOf<Rect?>(null)
    }
    // Drops the stale tap rect as soon as the upstream selection changes, until the next draw sets
    // a new one.
    LaunchedEffect(chart.selectedX) {
        selectedPointerRect = null
    }
    Canvas(
        modifier = Modifier
            .height(PlanSummaryChartDefaults.xAxisLabelsHeight)
            .fillMaxWidth()
            .pointerInput(selectedPointerRect) {
                detectTapGestures { offset ->
                    val isClearIconTap = selectedPointerRect?.contains(offset) ?: false
                    if (isClearIconTap) {
                        onClearSelection()
                    }
                }
            }
    ) {
        selectedPointerRect = drawXAxisLabels(
            values = chart.xAxis,
            y = 0f,
            x = if (isRtl) size.width else 0f,
            xStep = xStep,
            currentX = chart.currentX,
            selectedX = selectedX,
            textMeasurer = textMeasurer,
            locale = locale,
            colors = colors,
            isRtl = isRtl,
            clearSelectionIcon = clearSelectionIcon,
        )
    }
}

/**
 * Index is round((value - x) / xStep). Example in LTR: x 0, xStep 10, position 34 gives 3.4,
 * rounded to 3.
 */
private fun roundedNotchIndex(value: Float, xStep: Float, x: Float): Int {
    return ((value - x) / xStep).roundToInt()
}

/**
 * Placeholder layout: background and bottom baseline, centered placeholder text, then the labels
 * area with no selection and a no-op clear action.
 */
@Composable
fun ZeroChart(
    chart: PlanSummaryChart,
    locale: Locale2,
    modifier: Modifier = Modifier,
    colors: PlanChartColors = PlanSummaryChartDefaults.colors(),
) {
    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(PlanSummaryChartDefaults.chartHeight),
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colors.background),
            ) {
                drawBaseline(
                    y = size.height,
                    colors = colors,
                )
            }
            Text(
                text = chart.placeholder.orEmpty(),
                modifier = Modifier
                    .padding(start = 70.dp, end = 70.dp)
                    .fillMaxWidth()
                    .align(Alignment.Center),
                color = colors.placeholderText,
                textAlign = TextAlign.Center,
                style = ZenTypography.RegularTextStyles.hint,
            )
        }
        // Uses the default xStep of 0 and no selection, so only the first and last dates and, if
        // currentX is set, a current-day label at the origin edge are drawn.
        XAxisLabelsArea(
            chart = chart,
            locale = locale,
            colors = colors,
            onClearSelection = {},
        )
    }
}

/**
 * A stroke width of 0 draws a hairline across the full width at y.
 */
private fun DrawScope.drawBaseline(y: Float, colors: PlanChartColors) {
    drawLine(
        color = colors.xAxis,
        start = Offset(0f, y),
        end = Offset(size.width, y),
        strokeWidth = 0f,
    )
}

/**
 * Draws the selected-day pill with its clear icon, or else a current-day label, then the first and
 * last dates at the two edges, skipping an edge label that would overlap the highlighted one.
 * values must be non-empty, since first() and last() are read, and currentX must be a valid index.
 */
private fun DrawScope.drawXAxisLabels(
    values: List<Date>,
    y: Float,
    x: Float,
    xStep: Float,
    currentX: Int?,
    selectedX: Int?,
    textMeasurer: TextMeasurer,
    locale: Locale2,
    colors: PlanChartColors,
    isRtl: Boolean,
    clearSelectionIcon: Painter?,
): Rect? {
    // The opposite edge from x: 0 becomes width in LTR, width becomes 0 in RTL.
    val x2 = size.width - x
    val labelOffset = 7.dp.toPx()
    val spanStyle = SpanStyle(
        color = colors.xAxisValues,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
    )
    val paragraphStyle = ParagraphStyle(lineHeight = 14.sp)
    val labels = values.map { getLabel(it, locale) }

    // Centers the text on position.x, clamped into [0, width - textWidth]. Example: width 360,
    // text 40, position 10 gives max(0, -10) = 0, so the label starts at the left edge.
    fun drawLabel(
        position: Offset,
        string: String,
    ): Rect {
        val text = AnnotatedString(
            string,
            SpanStyle(
                color = colors.xAxisSelectedValue,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
            ParagraphStyle(lineHeight = 14.sp),
        )
        val textSize = textMeasurer.measure(text).size
        val offset = Offset(
            x = minOf(
                size.width - textSize.width,
                maxOf(0f, position.x - textSize.width / 2)
            ),
            y = position.y,
        )
        drawText(
            textMeasurer = textMeasurer,
            text = text,
            topLeft = offset,
        )
        return Rect(offset, textSize.toSize())
    }

    // Pill size is text width + 7dp left padding + 5dp icon padding + 11dp icon + 2dp extra, by
    // text height + 4dp; it is centered and clamped like drawLabel, and the rect it returns is the
    // clear-tap target.
    fun drawLabelWithIcon(
        position: Offset,
        string: String,
    ): Rect {
        val horizontalPadding = 7.dp.toPx()
        val iconPadding = 5.dp.toPx()
        val verticalPadding = 2.dp.toPx()
        val iconSize = if (clearSelectionIcon != null) 11.dp.toPx() else 0f
        val additionalWidth = if (clearSelectionIcon != null) {
            2.dp.toPx()
        } else {
            0f
        }

        val text = AnnotatedString(
            string,
            SpanStyle(
                color = colors.xAxisSelectedValue,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
            ParagraphStyle(
                lineHeight = 14.sp,
                lineHeightStyle = LineHeightStyle(
                    LineHeightStyle.Alignment.Center,
                    LineHeightStyle.Trim.None,
                ),
            ),
        )
        val textSize = textMeasurer.measure(text).size
        val textXOffset = horizontalPadding

        val rectSize = Size(
            textSize.width + horizontalPadding + iconPadding + iconSize + additionalWidth,
            textSize.height + 2 * verticalPadding,
        )
        val rectOffset = Offset(
            x = minOf(
                size.width - rectSize.width,
                maxOf(0f, position.x - rectSize.width / 2)
            ),
            y = position.y,
        )

        drawRoundRect(
            color = colors.xAxisSelectedValueBackground,
            topLeft = rectOffset,
            size = rectSize,
            cornerRadius = CornerRadius(12.dp.toPx()),
        )

        if (clearSelectionIcon != null) {
            val iconX = rectOffset.x + rectSize.width - iconPadding - iconSize
            // Centers the icon vertically, then shifts it 1dp down.
            val iconY = rectOffset.y + (rectSize.height / 2) - (iconSize / 2) + 1.dp.toPx()
            // The translate changes the shared draw transform, so it must be undone right after
            // the icon is drawn, or the text and later labels would be shifted too.
            drawContext.transform.translate(
                left = iconX,
                top = iconY,
            )
            with(clearSelectionIcon) {
                draw(size = Size(iconSize, iconSize))
            }
            drawContext.transform.translate(
                left = -iconX,
                top = -iconY,
            )
        }

        // Text starts 7dp in from the pill's left edge and is drawn after the icon and background.
        drawText(
            textMeasurer = textMeasurer,
            text = text,
            topLeft = rectOffset + Offset(textXOffset, verticalPadding),
        )
        return Rect(rectOffset, rectSize)
    }

    // alignRight true starts the text at x, false ends it at x. This keeps the first and last
    // labels inside the canvas: in LTR the first starts at 0 and the last ends at width, and RTL
    // mirrors that.
    fun measureLabelRect(
        text: AnnotatedString,
        x: Float,
        alignRight: Boolean,
        top: Float,
    ): Rect {
        val textSize = textMeasurer.measure(text).size
        val textX = if (alignRight) x else x - textSize.width
        return Rect(Offset(textX, top), textSize.toSize())
    }

    // A valid selection takes precedence over the current day; the pill sits 4dp below y, while
    // plain labels sit 7dp below.
    val selectedBackgroundRect: Rect? = if (selectedX != null && values.indices.contains(selectedX)) {
        drawLabelWithIcon(
            position = Offset(selectedX * xStep + x, y + 4.dp.toPx()),
            string = labels[selectedX],
        )
    } else if (currentX != null) {
        drawLabel(
            position = Offset(currentX * xStep + x, y + labelOffset),
            string = labels[currentX],
        )
    } else {
        null
    }

    val labelY = y + labelOffset
    val firstLabel = AnnotatedString(labels.first(), spanStyle, paragraphStyle)
    val firstLabelRect = measureLabelRect(
        text = firstLabel,
        x = x,
        alignRight = !isRtl,
        top = labelY,
    )
    // An edge label is drawn only if no highlighted label covers it.
    if (selectedBackgroundRect == null || !selectedBackgroundRect.overlaps(firstLabelRect)) {
        drawText(
            textMeasurer = textMeasurer,
            text = firstLabel,
            topLeft = firstLabelRect.topLeft,
        )
    }

    val lastLabel = AnnotatedString(labels.last(), spanStyle, paragraphStyle)
    val lastLabelRect = measureLabelRect(
        text = lastLabel,
        x = x2,
        alignRight = isRtl,
        top = labelY,
    )
    if (selectedBackgroundRect == null || !selectedBackgroundRect.overlaps(lastLabelRect)) {
        drawText(
            textMeasurer = textMeasurer,
            text = lastLabel,
            topLeft = lastLabelRect.topLeft,
        )
    }

    // With no selection, the current-day label's rect is not returned, so tapping it does not
    // clear anything.
    return if (selectedX != null) {
        selectedBackgroundRect
    } else {
        null
    }
}

/**
 * Formats with the pattern "d MMM", which in the usual date patterns means day number and short
 * month name for the locale.
 */
private fun getLabel(
    value: Date,
    locale: Locale2,
): String {
    return value.format("d MMM", locale)
}

/**
 * Bottom baseline first, then value labels; yZeroPosition is the fraction of height that lies
 * below the zero line.
 */
private fun DrawScope.drawValueAxis(
    chart: PlanSummaryChart,
    isRtl: Boolean,
    locale: Locale2,
    textMeasurer: TextMeasurer,
    colors: PlanChartColors,
) {
    drawBaseline(size.height, colors)
    drawValueLabels(
        values = chart.yAxis,
        maxValue = chart.yZeroPosition,
        isRtl = isRtl,
        locale = locale,
        textMeasurer = textMeasurer,
        colors = colors,
    )
}

/**
 * Spreads labels from index 0 at the bottom to the last index at the top, raising each by
 * (lastIndex - index) * labelMinGap so the bottom label clears the baseline. Example: height 120
 * px, 4 values, 12sp = 24 px, gap 8: tops at 96, 64, 32 and 0.
 */
private fun DrawScope.drawValueLabels(
    values: List<Decimal>,
    maxValue: Float,
    isRtl: Boolean,
    locale: Locale2,
    textMeasurer: TextMeasurer,
    colors: PlanChartColors,
) {
    val chartHeight = size.height
    val verticalStep = chartHeight / (values.size - 1)
    val spanStyle = SpanStyle(
        color = colors.yAxisValues,
        fontSize = 9.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = (-0.4).sp,
    )
    val paragraphStyle = ParagraphStyle(lineHeight = 10.sp)
    val labelMinGap = 12.sp.toPx() / values.lastIndex

    values.forEachIndexed { index, value ->
        val text = AnnotatedString(
            value.getString(Decimal(1), locale = locale),
            spanStyle,
            paragraphStyle,
        )
        // In RTL the label is right-aligned 5sp from the right edge; otherwise it starts 5sp from
        // the left.
        val horizontalOffset = if (isRtl) {
            (this@drawValueLabels.size.width - 5.sp.toPx() - textMeasurer.measure(text).size.width)
        } else {
            5.sp.toPx()
        }

        when {
            // A zero that is not the first value is drawn 12sp above the zero line, instead of in
            // its evenly spaced slot; a zero at index 0 is not drawn.
            value.signum() == 0 && index != 0 -> {
                drawText(
                    textMeasurer = textMeasurer,
                    text = text,
                    topLeft = Offset(
                        x = horizontalOffset,
                        y = (1f - maxValue) * chartHeight - 12.sp.toPx(),
                    ),
                )
            }

            value.signum() != 0 -> {
                drawText(
                    textMeasurer = textMeasurer,
                    text = text,
                    topLeft = Offset(
                        x = horizontalOffset,
                        y = chartHeight - index * verticalStep - (values.lastIndex - index) * labelMinGap
                    ),
                )
            }
        }
    }

    // Draws the zero line and shades the area under it. Example: height 200 and maxValue 0.25 give
    // a zero line at y 150 and a 50 px scrim below it.
    if (maxValue > 0) {
        val zeroY = chartHeight * (1 - maxValue)
        drawLine(
            color = colors.zeroLine,
            start = Offset(0f, zeroY),
            end = Offset(size.width, zeroY),
        )
        drawRect(
            color = colors.negativeBackgroundScrim,
            topLeft = Offset(0f, zeroY),
            size = Size(
                width = size.width,
                height = chartHeight * maxValue,
            ),
        )
    }
}

/**
 * Each series uses active colors when a day is selected or the mode matches it; the other series
 * gets the getters' inactive variant.
 */
private fun DrawScope.drawChartSeries(
    x: Float,
    xStep: Float,
    chart: PlanSummaryChart,
    mode: PlanSummaryViewState.HeaderMode,
    colors: PlanChartColors,
    isDaySelected: Boolean,
) {
    val incomeActive = isDaySelected || mode == PlanSummaryViewState.HeaderMode.INCOMES
    val expenseActive = isDaySelected || mode == PlanSummaryViewState.HeaderMode.EXPENSES

    drawPolyline(
        values = chart.incomesLine,
        x = x,
        xStep = xStep,
        colorActive = colors.getIncomeLineFact(incomeActive),
        colorInactive = colors.getIncomeLinePlan(incomeActive),
        type = chart.type,
        currentX = chart.currentX,
    )
    drawPolyline(
        values = chart.expensesLine,
        x = x,
        xStep = xStep,
        colorActive = colors.getExpenseLineFact(expenseActive),
        colorInactive = colors.getExpenseLinePlan(expenseActive),
        type = chart.type,
        currentX = chart.currentX,
    )
    // The excess overlay needs a current day as its left bound and is drawn only while expenses
    // are active.
    chart.currentX?.let {
        if (expenseActive) {
            // Incomes are passed as fact and expenses as plan, so the overlay marks days after the
            // current one where expenses rise above incomes.
            drawDifferenceFill(
                factValues = chart.incomesLine,
                planValues = chart.expensesLine,
                x = x,
                xStep = xStep,
                indexOffset = it,
                colors = colors,
            )
        }
    }
}

/**
 * A valid selection shows both values at that day; otherwise the current day shows one marker on
 * the expense line in EXPENSES mode, and on the income line in any other mode.
 */
private fun DrawScope.drawSelectedDay(
    x: Float,
    xStep: Float,
    chart: PlanSummaryChart,
    mode: PlanSummaryViewState.HeaderMode,
    colors: PlanChartColors,
    selectedX: Int?,
) {
    val currentX = chart.currentX
    if (selectedX != null && chart.xAxis.indices.contains(selectedX)) {
        drawSelectedRange(
            x = x + selectedX * xStep,
            incomeValue = chart.incomesLine[selectedX],
            expenseValue = chart.expensesLine[selectedX],
            colors = colors,
        )
    } else if (currentX != null) {
        val dayX = x + currentX * xStep
        val dayValue = if (mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
            chart.expensesLine[currentX]
        } else {
            chart.incomesLine[currentX]
        }
        drawSelectedPoint(
            x = dayX,
            value = dayValue,
            color = if (mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                colors.getExpenseLineFact(true)
            } else {
                colors.getIncomeLineFact(true)
            },
            colors = colors,
        )
    }
}

/**
 * Maps value i to (x + i * xStep, (1 - value) * height). COMBO with currentX draws solid up to and
 * including currentX and dashed from currentX on, sharing that point so the two parts join.
 * Example: 5 values and currentX 2 give solid 0..2 and dashed 2..4. PLAN is all dashed, other
 * types are all solid, and currentX must be below values.size.
 */
private fun DrawScope.drawPolyline(
    values: List<Float>,
    x: Float,
    xStep: Float,
    colorActive: Color,
    colorInactive: Color,
    type: PlanSummaryChart.Type,
    currentX: Int?,
) {
    val chartHeight = size.height
    val points = values.mapIndexed { index, value ->
        Offset(
            x = x + index * xStep,
            y = (1 - value) * chartHeight,
        )
    }
    var activePoints = points
    val (activePath, inactivePath) = when (type) {
        PlanSummaryChart.Type.COMBO -> {
            currentX?.let {
                val activeXEnd = activePoints.subList(0, it + 1)
                activePoints = activePoints.subList(it, values.size)
                Pair(activeXEnd, activePoints)
            } ?: Pair(activePoints, emptyList<Offset>())
        }

        PlanSummaryChart.Type.PLAN -> {
            Pair(emptyList<Offset>(), activePoints)
        }

        else -> {
            Pair(activePoints, emptyList<Offset>())
        }
    }
    // A path of fewer than two points has no segment and is skipped.
    if (activePath.size > 1) {
        // Polygon mode joins consecutive points into one connected line.
        drawPoints(
            points = activePath,
            pointMode = PointMode.Polygon,
            color = colorActive,
            strokeWidth = 2.dp.toPx(),
            pathEffect = null,
        )
    }
    if (inactivePath.size > 1) {
        val listSize = inactivePath.size
        var dashOffset = 0f
        // Each segment is drawn separately, with the dash phase carried over from the previous
        // one.
        for (index in 1 until listSize) {
            drawLine(
                color = colorInactive,
                start = inactivePath[index - 1],
                end = inactivePath[index],
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(2.dp.toPx(), 2.dp.toPx()),
                    phase = dashOffset,
                ),
            )
            val dx = inactivePath[index].x - inactivePath[index - 1].x
            val dy = inactivePath[index].y - inactivePath[index - 1].y
            // Dash phase continues along the polyline length.
            dashOffset += (dx.pow(2) + dy.pow(2)).pow(0.5f)
        }
    }
}

/**
 * Fills the stretches after [indexOffset] where the second series exceeds the first one,
 * closing each stretch at the points where the two lines cross.
 */
private fun DrawScope.drawDifferenceFill(
    factValues: List<Float>,
    planValues: List<Float>,
    x: Float,
    xStep: Float,
    indexOffset: Int,
    colors: PlanChartColors,
) {
    val chartHeight = size.height
    val points = mutableListOf<Float>()
    // Walks backwards from the last day, collecting each run of days where plan exceeds fact.
    var currentIndex = planValues.size - 1

    while (currentIndex > indexOffset) {
        // The bound stops a run at the current day, so the fill never reaches earlier days. It also
        // keeps a run reaching index 0 from reading index -1 when indexOffset is negative.
        while (currentIndex > indexOffset && planValues[currentIndex] > factValues[currentIndex]) {
            // Collected right to left; the list is reversed below so x grows with the index.
            points.add(planValues[currentIndex])
            currentIndex--
        }
        if (points.isNotEmpty()) {
            points.reverse()
            // After the inner loop the run covers indices currentIndex + 1 through currentIndex +
            // points.size. Example: size 10, indexOffset 3, plan above fact only at 7 and 8: the
            // run starts at 8, ends with currentIndex 6, x uses indices 7 and 8, and rightIndex is
            // 9.
            val polygonPoints = points.mapIndexed { index, value ->
                Offset(
                    x = x + (currentIndex + 1 + index) * xStep,
                    y = (1 - value) * chartHeight,
                )
            }.toMutableList()
            val rightIndex = points.size + currentIndex + 1

            // Adds the point where the lines cross between currentIndex and the run's first day,
            // so the overlay starts exactly at the crossing.
            if (currentIndex >= 0) {
                val leftX = x + currentIndex * xStep
                val firstPoint = polygonPoints.first()
                val inflectionPoint = segmentIntersection(
                    Offset(leftX, (1 - planValues[currentIndex]) * chartHeight) to firstPoint,
                    Offset(leftX, (1 - factValues[currentIndex]) * chartHeight) to
                        Offset(firstPoint.x, (1 - factValues[currentIndex + 1]) * chartHeight),
                )
                if (inflectionPoint != null) {
                    polygonPoints.add(0, inflectionPoint)
                }
            }
            // Likewise closes the run at the crossing before rightIndex, unless the run reaches
            // the last day.
            if (rightIndex < planValues.size) {
                val lastPoint = polygonPoints.last()
                val rightX = x + rightIndex * xStep
                val inflectionPoint = segmentIntersection(
                    lastPoint to Offset(rightX, (1 - planValues[rightIndex]) * chartHeight),
                    Offset(lastPoint.x, (1 - factValues[rightIndex - 1]) * chartHeight) to
                        Offset(rightX, (1 - factValues[rightIndex]) * chartHeight),
                )
                if (inflectionPoint != null) {
                    polygonPoints.add(inflectionPoint)
                }
            }
            // Draws the run as a connected 3.5dp stroke in the excess color, from crossing to
            // crossing.
            drawPoints(
                points = polygonPoints,
                pointMode = PointMode.Polygon,
                color = colors.excessLineScrim,
                strokeWidth = 3.5.dp.toPx(),
            )
            // Emptied so the next run starts fresh.
            points.clear()
        }
        // Steps past the day that ended the run, where plan did not exceed fact.
        currentIndex--
    }
}

/**
 * Crossing point of two segments, or null when they are parallel or cross outside their x ranges.
 */
private fun segmentIntersection(segment1: Pair<Offset, Offset>, segment2: Pair<Offset, Offset>): Offset? {
    // A horizontal segment gets slope 0 without dividing.
    val k1: Float = if (segment1.first.y == segment1.second.y) {
        0f
    } else {
        (segment1.second.y - segment1.first.y) / (segment1.second.x - segment1.first.x)
    }
    val k2: Float = if (segment2.first.y == segment2.second.y) {
        0f
    } else {
        (segment2.second.y - segment2.first.y) / (segment2.second.x - segment2.first.x)
    }
    // Equal slopes are parallel or overlapping lines, with no single crossing.
    if (k1 == k2) return null
    val b1 = segment1.first.y - segment1.first.x * k1
    // Solves k1*x + b1 = k2*x + b2. Example: (0,10)-(10,0) and (0,0)-(10,10) give k1 -1, b1 10, k2
    // 1, so x = -10 / -2 = 5 and y = 5.
    val x = (segment2.first.y - segment2.first.x * k2 - b1) / (k1 - k2)
    val y = k1 * x + b1
    // The range check orders each segment's x ends, so reversed ranges from a negative xStep (RTL)
    // are handled too.
    return if (
        x >= minOf(segment1.first.x, segment1.second.x) && x <= maxOf(segment1.first.x, segment1.second.x) &&
        x >= minOf(segment2.first.x, segment2.second.x) && x <= maxOf(segment2.first.x, segment2.second.x)
    ) {
        Offset(x, y)
    } else {
        null
    }
}

/**
 * Marks a selected day: a dashed full-height line, a marker for incomes, and one for expenses
 * colored as excess when expenses are above incomes.
 */
private fun DrawScope.drawSelectedRange(
    x: Float,
    incomeValue: Float,
    expenseValue: Float,
    colors: PlanChartColors,
) {
    drawLine(
        color = colors.selectedDayLine,
        start = Offset(x, 0f),
        end = Offset(x, size.height),
        strokeWidth = 1.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(2.dp.toPx(), 2.dp.toPx()),
        ),
    )

    val factPoint = Offset(x, size.height * (1f - incomeValue))
    val planPoint = Offset(x, size.height * (1f - expenseValue))

    drawPointMarker(
        center = factPoint,
        color = colors.selectedMarker,
        backgroundColor = colors.background,
    )
    drawPointMarker(
        center = planPoint,
        color = if (incomeValue >= expenseValue) {
            colors.expenseSelectedMarker
        } else {
            colors.excessSelectedMarker
        },
        backgroundColor = colors.background,
    )

    // Positive when the income point is lower on screen, meaning expenses exceed incomes.
    val spacing = factPoint.y - planPoint.y
    // The connector is drawn only when the gap exceeds 10dp; it is inset 5dp at each end to stop
    // at the marker rings.
    if (spacing > 10.dp.toPx()) {
        drawLine(
            color = colors.excessSelectedMarker,
            start = Offset(planPoint.x, planPoint.y + 5.dp.toPx()),
            end = Offset(factPoint.x, factPoint.y - 5.dp.toPx()),
            strokeWidth = 2.dp.toPx(),
        )
    }
}

/**
 * Current-day marker: a thinner dashed line with 4dp dashes and one ring on the mode's series.
 */
private fun DrawScope.drawSelectedPoint(
    x: Float,
    value: Float,
    color: Color,
    colors: PlanChartColors,
) {
    drawLine(
        color = colors.currentMarker,
        start = Offset(x, 0f),
        end = Offset(x, size.height),
        strokeWidth = 0.5.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(4.dp.toPx(), 4.dp.toPx()),
        ),
    )

    drawPointMarker(
        center = Offset(x, size.height * (1 - value)),
        color = color,
        backgroundColor = colors.background,
    )
}

/**
 * The 4dp filled disc in the background color hides the lines under the marker; the 5dp ring with
 * a 2dp stroke covers radii 4 to 6dp, so it meets the disc with no gap.
 */
private fun DrawScope.drawPointMarker(
    center: Offset,
    color: Color,
    backgroundColor: Color,
) {
    drawCircle(
        color = backgroundColor,
        radius = 4.dp.toPx(),
        center = center,
    )
    drawCircle(
        color = color,
        radius = 5.dp.toPx(),
        center = center,
        style = Stroke(width = 2.dp.toPx()),
    )
}
