/*
 * Builds the Compose rows of the plan screens: planned and fact operation items, an add-payment
 * row and a placeholder sentence with a tappable link. Both operation items use one layout: a 40dp
 * round icon, a weighted middle column with title, account and payee, and a right column with the
 * amount. Each piece is drawn by a private helper that emits nothing when its text is null or
 * empty. Planned items get a dashed outline icon, a forecast pill and a coloured date, while fact
 * items get a filled circle. Taps, long presses and the ripple come from a pointerInput tap
 * detector that feeds a remembered MutableInteractionSource.
 */
package ru.dalretra.android.presentation.view.plan

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.ripple as rememberRipple
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.calendar.categoryIconResource
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodySmall
import ru.dalretra.android.presentation.view.theme.title as titleStyle
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.mobile.platform.current

/**
 * Row that calls onAddPlanClick when tapped; clickable comes after the horizontal padding, so the
 * 16dp side margins do not react to touches.
 */
@Composable
fun addPlanRow(onAddPlanClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable(onClick = onAddPlanClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The outer 8dp padding around a 24dp box gives a 40dp footprint, the same width as the
        // operation icons, and the inner 3dp padding shrinks the glyph to 18dp.
        Icon(
            painter = painterResource(id = R.drawable.ic_add_plus),
            contentDescription = null,
            modifier = Modifier
                .padding(8.dp)
                .size(24.dp)
                .padding(3.dp),
            tint = ZenColor.primary
        )
        Text(
            text = stringResource(id = R.string.planCategoryDetails_addPayment),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 15.dp),
            style = bodySmall
        )
    }
}

/**
 * Rounded pill with the forecast icon and label, shown only when isForecast is true; otherwise it
 * adds nothing to the layout.
 */
@Composable
private fun drawForecastLabel(isForecast: Boolean, modifier: Modifier = Modifier) {
    if (isForecast) {
        // A 100dp corner radius is larger than half the 22dp height, so both ends come out fully
        // round.
        Row(
            modifier = modifier
                .height(22.dp)
                .wrapContentWidth()
                .clip(RoundedCornerShape(100.dp))
                .background(ZenColor.Background.secondary),
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_forecast),
                contentDescription = stringResource(id = R.string.timeline_forecast),
                modifier = Modifier
                    .padding(4.dp)
                    .size(16.dp)
            )
            Text(
                text = stringResource(id = R.string.timeline_forecast),
                modifier = Modifier
                    .padding(
                        start = 6.dp,
                        top = 3.dp,
                        end = 6.dp,
                        bottom = 4.dp
                    )
                    .wrapContentHeight(),
                style = ZenTypography.RegularTextStyles.footnoteStyle
            )
        }
    }
}

/**
 * Shows the account name in the section title style, or nothing at all for null or empty input.
 */
@Composable
private fun drawOperationAccount(account: String?, modifier: Modifier = Modifier) {
    if (!account.isNullOrEmpty()) {
        Text(
            text = account,
            modifier = modifier,
            style = ZenTypography.sectionTitleStyle
        )
    }
}

/**
 * Comment line with a leading icon; nothing is emitted for a null or empty comment.
 */
@Composable
private fun drawOperationComment(comment: String?, modifier: Modifier = Modifier) {
    if (!comment.isNullOrEmpty()) {
        // Top alignment keeps the icon level with the first line when a long comment wraps.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_comment),
                contentDescription = "",
                tint = ZenColor.Icons.iconAccent
            )
            Text(
                text = comment,
                style = ZenTypography.sectionTitleStyle
            )
        }
    }
}

/**
 * Date text followed by a calendar icon, both tinted by the same colour taken from the item's
 * flags.
 */
@Composable
private fun drawOperationDate(item: PlannedOperationVO) {
    // isExpired is checked first, so an item flagged both expired and today-or-tomorrow takes the
    // scrim colour, not the accent.
    val color = when {
        item.isExpired -> ZenColor.scrim
        item.isTodayOrTomorrow -> ZenColor.accent
        else -> ZenColor.sheet
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.dateText,
            color = color,
            style = ZenTypography.sectionTitleStyle
        )
        Icon(
            painter = painterResource(id = R.drawable.ic_calendar),
            contentDescription = "",
            tint = color
        )
    }
}

/**
 * Draws the circular backdrop of an operation icon and centres the picture on top of it. The
 * circle fills the Canvas, which fills the Box, so the caller's size modifier (40dp in both rows)
 * sets the diameter. Any alpha in icon.color is replaced with full opacity. With no colour, the
 * outline uses iconAccent and the fill uses the secondary background.
 */
@Composable
private fun drawOperationIcon(
    icon: PlannedOperationVO.Icon,
    filled: Boolean,
    modifier: Modifier = Modifier
) {
    val iconColor =
        icon.color?.let { Color(it).copy(alpha = 1f) } ?: ZenColor.Icons.iconAccent
    val backgroundColor = icon.color?.let { Color(it).copy(alpha = 1f) }
        ?: ZenColor.Background.secondary
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // A filled circle marks fact operations; planned ones get a 1dp stroke broken into
            // 1.5dp dashes and 1.5dp gaps.
            if (filled) {
                drawCircle(
                    color = backgroundColor
                )
            } else {
                drawCircle(
                    color = iconColor,
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(1.5.dp.toPx(), 1.5.dp.toPx())
                        )
                    )
                )
            }
        }
        // Called after the Canvas, so the picture is drawn above the circle.
        drawOperationIconPicture(icon, filled)
    }
}

/**
 * Picks the glyph for an icon: three fixed picture keys map to dedicated drawables, and any other
 * key is resolved through categoryIconResource.
 */
@Composable
private fun drawOperationIconPicture(icon: PlannedOperationVO.Icon, filled: Boolean) {
    when (icon.picture) {
        "debtOutcome" ->
            Image(
                painter = painterResource(id = R.drawable.ic_duty_income),
                contentDescription = null
            )
        "transfer" -> Icon(
            painter = painterResource(id = R.drawable.ic_transfer_plans),
            contentDescription = null,
            tint = ZenColor.Icons.icon
        )
        "debtIncome" ->
            Image(
                painter = painterResource(id = R.drawable.ic_duty),
                contentDescription = null
            )
        else -> {
            val painter = painterResource(id = categoryIconResource(icon.picture))
            // A null colour gives the plain icon tint. On a filled circle the glyph uses
            // iconActive so it stays visible over the coloured disc. Otherwise it takes the
            // category colour at full alpha, and the non-null assertion runs only after the first
            // branch has ruled out null.
            val tint = when {
                icon.color == null -> ZenColor.Icons.icon
                filled -> ZenColor.Icons.iconActive
                else -> Color(icon.color!!).copy(alpha = 1f)
            }
            Icon(
                painter = painter,
                contentDescription = null,
                tint = tint
            )
        }
    }
}

/**
 * Row for one planned operation. A tap calls onOperationClick, a long press calls onLongClick, and
 * isSelected swaps the background to the secondary colour.
 */
@Composable
fun plannedOperationItem(
    item: PlannedOperationVO,
    locale: Locale2 = ZenUtils.getPlatformLocale(),
    isSelected: Boolean = false,
    onOperationClick: () -> Unit,
    onLongClick: () -> Unit = {}
) {
    // The interaction source is remembered so the Press and Release emitted below reach the same
    // indication across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val tapped = remember { mutableStateOf(false) }
    // pointerInput(Unit) starts its gesture coroutine only once, so it would keep the first
    // lambdas; reading these updated states at event time calls the latest callbacks passed in.
    val onClickState = rememberUpdatedState { onOperationClick() }
    val onLongClickState = rememberUpdatedState { onLongClick() }
    // The background is drawn before the indication so the ripple appears over it. The padding
    // comes after pointerInput, so the 10dp vertical margins still receive touches.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isSelected) {
                    ZenColor.Background.secondary
                } else ZenColor.Background.primary
            )
            .indication(interactionSource, rememberRipple())
            .pointerInput(Unit) {
                // onPress runs for every touch-down, before onTap or onLongPress is chosen.
                // Release is emitted whether tryAwaitRelease ends with a lift or a cancellation,
                // so the ripple never stays stuck on.
                detectTapGestures(
                    onLongPress = { onLongClickState.value() },
                    onPress = { offset ->
                        // shows the ripple while the finger is down
                        tapped.value = true
                        val press = PressInteraction.Press(offset)
                        interactionSource.emit(press)
                        tryAwaitRelease()
                        interactionSource.emit(PressInteraction.Release(press))
                        tapped.value = false
                    },
                    onTap = { onClickState.value() }
                )
            }
            .padding(vertical = 10.dp)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp)
        ) {
            drawOperationIcon(item.icon, filled = false, modifier = Modifier.size(40.dp))
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 8.dp)
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // For a transfer the main line shows the receiving account and the account line
                // shows the sending one, each falling back to the generic field when null; other
                // items use title and account as they are.
                val secondaryTitle = when (item) {
                    is PlannedOperationVO.PlannedTransferVO -> item.incomeAccount ?: item.title
                    else -> item.title
                }
                drawOperationTitle(
                    secondaryTitle,
                    modifier = Modifier.padding(bottom = 2.dp)
                )
                val account = when (item) {
                    is PlannedOperationVO.PlannedTransferVO -> item.outcomeAccount ?: item.account
                    else -> item.account
                }
                drawOperationAccount(account)
                drawOperationPayee(
                    item.payee,
                    modifier = Modifier.padding(top = 2.dp)
                )
                // Only planned rows carry the forecast pill, driven by isPrediction.
                drawForecastLabel(item.isPrediction, Modifier.padding(top = 3.dp))
            }
            Column(
                modifier = Modifier.wrapContentWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.End
            ) {
                drawOperationSum(
                    item.sum,
                    item is PlannedOperationVO.PlannedTransferVO,
                    locale
                )
                // The right column shows either the date or the additional sum, never both; an
                // empty dateText lets a non-null additionalSum appear in the disabled colour.
                if (item.dateText.isNotEmpty()) {
                    drawOperationDate(item)
                } else if (item.additionalSum != null) {
                    Text(
                        text = item.additionalSum!!.format(locale = locale),
                        color = ZenColor.Text.disabled,
                        style = ZenTypography.RegularTextStyles.captionStyle
                    )
                }
            }
        }
        // Start padding 72dp equals the 16dp row inset plus the 40dp icon plus the 16dp column
        // inset, so the comment lines up under the title; the end padding mirrors it.
        drawOperationComment(
            item.comment,
            modifier = Modifier.padding(start = 72.dp, top = 3.dp, end = 72.dp)
        )
    }
}

/**
 * Row for one completed operation. It uses the same gesture, ripple and layout setup as
 * plannedOperationItem, but with a filled icon, no forecast pill or date, a larger gap under the
 * title and different selection colours. The locale has no default here, so callers must pass it.
 */
@Composable
fun factOperationItem(
    item: FactOperationVO,
    locale: Locale2,
    isSelected: Boolean = false,
    onOperationClick: () -> Unit,
    onLongClick: () -> Unit = {}
) {
    val interactionSource = remember { MutableInteractionSource() }
    val tapped = remember { mutableStateOf(false) }
    val onClickState = rememberUpdatedState { onOperationClick() }
    val onLongClickState = rememberUpdatedState { onLongClick() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) ZenColor.pressed else ZenColor.background)
            .indication(interactionSource, rememberRipple())
            .pointerInput(Unit) {
                detectTapGestures(
                    onLongPress = { onLongClickState.value() },
                    onPress = { offset ->
                        // shows the ripple while the finger is down
                        tapped.value = true
                        val press = PressInteraction.Press(offset)
                        interactionSource.emit(press)
                        tryAwaitRelease()
                        interactionSource.emit(PressInteraction.Release(press))
                        tapped.value = false
                    },
                    onTap = { onClickState.value() }
                )
            }
            .padding(vertical = 10.dp)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp)
        ) {
            drawOperationIcon(item.icon, filled = true, modifier = Modifier.size(40.dp))
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 8.dp)
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // As with planned items, a transfer shows the receiving account as its title and
                // the sending account below it.
                val secondaryTitle = when (item) {
                    is FactOperationVO.Transfer -> item.incomeAccount ?: item.title
                    else -> item.title
                }
                drawOperationTitle(
                    secondaryTitle,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                val account = when (item) {
                    is FactOperationVO.Transfer -> item.outcomeAccount ?: item.account
                    else -> item.account
                }
                drawOperationAccount(account)
                drawOperationPayee(item.payee, modifier = Modifier.padding(top = 2.dp))
            }
            Column(
                modifier = Modifier.wrapContentWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.End
            ) {
                drawOperationSum(
                    item.sum,
                    item is FactOperationVO.Transfer,
                    locale
                )
                // Fact rows show the additional sum whenever it is present, because there is no
                // date competing for the slot.
                if (item.additionalSum != null) {
                    Text(
                        text = item.additionalSum!!.format(locale = locale),
                        color = ZenColor.Text.disabled,
                        style = ZenTypography.RegularTextStyles.captionStyle
                    )
                }
            }
        }
        drawOperationComment(
            item.comment,
            modifier = Modifier.padding(start = 72.dp, top = 3.dp, end = 72.dp)
        )
    }
}

/**
 * Payee line with an 18dp icon; it renders nothing for a null or empty payee.
 */
@Composable
private fun drawOperationPayee(payee: String?, modifier: Modifier = Modifier) {
    if (!payee.isNullOrEmpty()) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_payee),
                contentDescription = "",
                modifier = Modifier.size(18.dp),
                tint = ZenColor.sheet
            )
            Text(
                text = payee,
                style = ZenTypography.sectionTitleStyle
            )
        }
    }
}

/**
 * Renders row.text and makes the first occurrence of addLinkText inside it tappable and
 * primary-coloured.
 */
@Composable
fun operationPlaceholderRow(
    row: PlanOperationRow.Placeholder,
    onAddLinkClick: () -> Unit
) {
    val link = row.addLinkText
    val annotated = buildAnnotatedString {
        append(row.text)
        if (link != null) {
            // Example: text "No plans. Add one" with link "Add one" gives start 10, so both the
            // annotation and the style cover offsets 10 to 17.
            val start = row.text.indexOf(link)
            // When the link text does not occur, indexOf returns -1 and the sentence stays plain,
            // so no tap can reach onAddLinkClick.
            if (start >= 0) {
                addStringAnnotation("link", "link", start, start + link.length)
                addStyle(
                    SpanStyle(color = ZenColor.primary),
                    start,
                    start + link.length
                )
            }
        }
    }
    // A tap reports a character offset; onAddLinkClick fires only when that offset falls inside
    // the "link" annotation, and taps elsewhere in the sentence do nothing.
    ClickableText(
        text = annotated,
        modifier = Modifier.padding(horizontal = 16.dp),
        style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(
            color = ZenColor.Text.secondary,
            lineHeight = 16.sp
        ),
        onClick = { offset ->
            annotated.getStringAnnotations(tag = "link", start = offset, end = offset)
                .firstOrNull()?.let { onAddLinkClick() }
        }
    )
}

/**
 * Formats an amount in the title style. Transfers always use the accent colour and are formatted
 * with SignDisplay.NEVER. Other amounts use EXCEPT_ZERO and are coloured by their sign.
 */
@Composable
private fun drawOperationSum(
    sum: Amount<Instrument2.Data>,
    isTransfer: Boolean,
    locale: Locale2 = Locale2.current()
) {
    // The sign test uses signum, so zero counts as non-negative. For example, a non-transfer of 0
    // or 500 gets lightGray, a non-transfer of -500 gets accent, and any transfer gets accent
    // whatever its sign.
    val color =
        if (sum.sum.signum() >= 0 && !isTransfer) ZenColor.lightGray else ZenColor.accent
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = if (isTransfer) {
                sum.format(signDisplay = SignDisplay.NEVER, locale = locale)
            } else {
                sum.format(signDisplay = SignDisplay.EXCEPT_ZERO, locale = locale)
            },
            color = color,
            style = titleStyle
        )
    }
}

/**
 * Single title line shared by both operation rows; each caller passes the padding below it.
 */
@Composable
private fun drawOperationTitle(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier,
        style = titleStyle
    )
}
