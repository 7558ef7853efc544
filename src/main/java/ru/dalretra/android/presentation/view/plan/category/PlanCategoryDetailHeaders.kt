package ru.dalretra.android.presentation.view.plan.category

import amount.Amount
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.budget.Instrument2
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

/**
 * Header of a plan category with a plan: plan, fact and residue with their captions and the
 * plan bar; a click on it asks to mark the plan incomplete.
 */
@Composable
internal fun CategoryDetailHeader(
    isIncome: Boolean,
    planCaption: String,
    plan: Amount<Instrument2.Data>,
    factCaption: String,
    fact: Amount<Instrument2.Data>,
    residueCaption: String,
    residue: Amount<Instrument2.Data>,
    data: PlanCategoryDetailsViewState.Chart,
    locale: Locale2,
    onMarkIncomplete: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onMarkIncomplete)
            .padding(horizontal = 16.dp),
    ) {
        HeaderAmount(planCaption, plan, locale, amountColor(isIncome))
        Spacer(modifier = Modifier.height(12.dp))
        PlanBar(data, isIncome)
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            HeaderAmount(factCaption, fact, locale, ZenColor.Text.primary)
            HeaderAmount(residueCaption, residue, locale, ZenColor.Text.primary, Alignment.End)
        }
    }
}

/**
 * Header of a transfer row: fact and residue only; a click on it asks to mark the plan
 * incomplete.
 */
@Composable
internal fun TransferCategoryDetailHeader(
    isIncome: Boolean,
    factCaption: String,
    fact: Amount<Instrument2.Data>,
    residueCaption: String,
    residue: Amount<Instrument2.Data>,
    locale: Locale2,
    onMarkIncomplete: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onMarkIncomplete)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        HeaderAmount(factCaption, fact, locale, amountColor(isIncome))
        HeaderAmount(residueCaption, residue, locale, ZenColor.Text.primary, Alignment.End)
    }
}

/**
 * Header of a row without a plan: the fact alone; a click on it asks to mark the plan complete.
 */
@Composable
internal fun FactCategoryDetailHeader(
    fact: Amount<Instrument2.Data>,
    locale: Locale2,
    caption: String,
    onMarkComplete: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onMarkComplete)
            .padding(horizontal = 16.dp),
    ) {
        HeaderAmount(caption, fact, locale, ZenColor.Text.primary)
    }
}

private fun amountColor(isIncome: Boolean) = if (isIncome) ZenColor.Accents.green() else ZenColor.Text.primary

@Composable
private fun HeaderAmount(
    caption: String,
    amount: Amount<Instrument2.Data>,
    locale: Locale2,
    color: androidx.compose.ui.graphics.Color,
    alignment: Alignment.Horizontal = Alignment.Start,
) {
    Column(horizontalAlignment = alignment) {
        Text(
            text = caption,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(color = ZenColor.Text.secondary),
        )
        Text(
            text = amount.format(locale = locale),
            style = ZenTypography.RegularTextStyles.largeTitle.copy(color = color),
        )
    }
}

/**
 * The plan bar: value is the spent (or earned) share of the plan, excessValue the share beyond it.
 */
@Composable
private fun PlanBar(data: PlanCategoryDetailsViewState.Chart, isIncome: Boolean) {
    val total = (data.value + data.excessValue).coerceAtLeast(1f)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(ZenColor.SeparatorAndBorder.separator),
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            if (data.value > 0f) {
                Box(
                    modifier = Modifier
                        .weight(data.value / total)
                        .fillMaxHeight()
                        .background(if (isIncome) ZenColor.Accents.green() else ZenColor.Accents.orange()),
                )
            }
            if (data.excessValue > 0f) {
                Box(
                    modifier = Modifier
                        .weight(data.excessValue / total)
                        .fillMaxHeight()
                        .background(ZenColor.Accents.red()),
                )
            }
            if (total - data.value - data.excessValue > 0f) {
                Spacer(modifier = Modifier.weight(total - data.value - data.excessValue))
            }
        }
    }
}
