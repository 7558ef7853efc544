/*
 * Builds the Compose screen that edits one budget plan category. Every displayed value is read
 * from a single EditAction.EditBudget state, and every user action leaves through callback objects
 * built from the one onNavigationEvent lambda. PlanCategoryEditScreen lays out a Scaffold with a
 * back-arrow top bar and a centered save button. Inside one scrolling column it stacks PlanView,
 * FactView and ResidueView, then the optional complete and repeat rows. The child views receive
 * only values and callbacks, so the screen shows new amounts only when the caller passes a new
 * state. One FocusManager read in the column is shared by the plan field, its original-plan button
 * and the fact button's callback.
 */
package ru.dalretra.android.presentation.view.plan.edit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import amount.Amount
import app.budget.Instrument2 as Instrument
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.MoneyTextField
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenFilledButton as PrimaryButton
import ru.dalretra.android.presentation.view.theme.TopAppBarStyle
import ru.dalretra.android.presentation.view.theme.ZenCheckbox
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.current
import ru.dalretra.mobile.presentation.presenter.plan.edit.EditAction
import ru.dalretra.mobile.presentation.presenter.plan.edit.EditAction as PlanCategoryEdit

/**
 * The whole screen recomposes from state alone. locale defaults to the platform locale and is
 * handed to each amount view, so all sums are formatted the same way. Most callbacks are
 * remembered with onNavigationEvent as the key, so the same object is reused across recompositions
 * until the caller supplies a different lambda.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlanCategoryEditScreen(
    state: PlanCategoryEdit.EditBudget,
    locale: Locale = ZenUtils.getPlatformLocale(),
    onNavigationEvent: (PlanCategoryEditEvent) -> Unit
) {
    // The pinned behavior keeps the top bar in place while content scrolls. The same instance goes
    // to the top bar and to the column's nestedScroll modifier, so both work from one scroll
    // state.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // The Scaffold's paddingValues are applied to the column, so the content starts below the top
    // bar. FabPosition.Center places the save button at the bottom center.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            ZenTopAppBar(
                title = state.title,
                style = TopAppBarStyle.CenterAligned,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                titleStyle = ZenTypography.RegularTextStyles.bodyLargeStyle,
                scrollBehavior = scrollBehavior,
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = remember(onNavigationEvent) {
                    PlanCategoryEditScreenPlanCategoryEditScreenClosure1x1x1(onNavigationEvent)
                }
            )
        },
        floatingActionButton = {
            PrimaryButton(
                Modifier.padding(start = 32.dp, end = 32.dp, bottom = 16.dp).fillMaxWidth(),
                stringResource(R.string.save),
                onClick = remember(onNavigationEvent) {
                    PlanCategoryEditScreenPlanCategoryEditScreenClosure2x1x1(onNavigationEvent)
                }
            )
        },
        floatingActionButtonPosition = FabPosition.Center
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .nestedScroll(scrollBehavior.nestedScrollConnection)
        ) {
            // Read inside the column and passed both to PlanView and, together with
            // onNavigationEvent, to the fact button's callback object.
            val focusManager = LocalFocusManager.current
            Spacer(modifier = Modifier.height(12.dp))
            PlanView(
                caption = state.planCaption,
                sum = state.plan,
                originalPlan = state.originalPlan,
                originalIsForecast = state.originalIsForecast,
                focusManager = focusManager,
                locale = locale,
                onOriginalPlanClick = remember(onNavigationEvent) {
                    PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x1x1(onNavigationEvent)
                },
                onPlanChanged = remember(onNavigationEvent) {
                    // Receives the Decimal extracted from each change reported by the plan field.
                    PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x2x1(onNavigationEvent)
                }
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Unlike the neighboring callbacks, the fact button's object is not wrapped in
            // remember, so a new one is created on every recomposition of the column.
            FactView(
                caption = state.factCaption,
                sum = state.fact,
                modifier = Modifier.wrapContentWidth().align(Alignment.CenterHorizontally),
                locale = locale,
                onClick = PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x3(focusManager, onNavigationEvent)
            )
            Spacer(modifier = Modifier.height(32.dp))
            // A negative residue is highlighted unless the category is an income one
            val residueColor = when {
                // Income is checked first, so green is used whatever the residue is, including
                // null.
                state.isIncome -> ZenColor.Accents.green()
                // Only a non-income category can turn red, and only for a strictly negative
                // residue. For example, -50 has signum -1 and gives red, while 0 or 120 keep the
                // primary text color. A null residue falls through to the else branch.
                state.residue != null -> if (state.residue!!.signum() < 0) {
                    ZenColor.Accents.red()
                } else {
                    ZenColor.Text.primary
                }
                else -> ZenColor.Text.primary
            }
            // The chosen color reaches only the amount text, through ResidueView's style; the
            // caption stays primary.
            ResidueView(
                caption = state.residueCaption,
                sum = state.residue,
                color = residueColor,
                locale = locale,
                onResidueChanged = remember(onNavigationEvent) {
                    PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x4x1(onNavigationEvent)
                }
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The complete-plan row and its 12dp spacer appear only when canCompletePlan is true.
            // The repeat row below is gated separately by canBeRepeated, so either row, both or
            // neither can show.
            if (state.canCompletePlan) {
                CompletePlanView(
                    caption = state.completePlanCaption,
                    value = state.completePlan,
                    onCompletePlanSwitch = remember(onNavigationEvent) {
                        PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x5x1(onNavigationEvent)
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            if (state.canBeRepeated) {
                RepeatPlanView(
                    state = state,
                    onRepeatPlanSwitch = remember(onNavigationEvent) {
                        PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x6x1(onNavigationEvent)
                    }
                )
            }
            // The gray description panel is drawn only for a non-empty string. An empty
            // description adds nothing to the column.
            if (state.completePlanDescription.length > 0) {
                Text(
                    text = state.completePlanDescription,
                    modifier = Modifier.padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(ZenColor.Background.secondary)
                        .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 20.dp),
                    color = ZenColor.Text.disabled,
                    style = ZenTypography.RegularTextStyles.bodyLargeStyle
                )
            }
        }
    }
}

/**
 * Lays out a row where the caption takes all width left over by weight(1f) and a ZenCheckbox sits
 * on the right, checked according to value. Toggles go straight to onCompletePlanSwitch, and this
 * function keeps no state of its own. The ColumnScope receiver means it can only be called inside
 * a Column.
 */
@Composable
internal fun ColumnScope.CompletePlanView(
    caption: String,
    value: Boolean,
    onCompletePlanSwitch: (Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            text = caption,
            modifier = Modifier.padding(vertical = 16.dp)
                .fillMaxWidth()
                .weight(1f),
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        ZenCheckbox(
            value,
            Modifier.padding(start = 16.dp, top = 12.dp).wrapContentSize(),
            onCheckedChange = onCompletePlanSwitch
        )
    }
}

/**
 * Shows the caption followed by the formatted fact sum in semi-bold, inside a 28dp outlined pill.
 * The whole pill is a single button wired to onClick.
 */
@Composable
internal fun FactView(
    caption: String,
    sum: Amount<Instrument.Data>?,
    modifier: Modifier = Modifier,
    locale: Locale = Locale.current(),
    onClick: () -> Unit
) {
    val title = buildAnnotatedString {
        append(caption)
        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
            // A null sum appends an empty string, so the button still renders and stays clickable
            // with just the caption.
            append(sum?.format(locale = locale) ?: "")
        }
    }
    // The clip comes after the height, so the 16dp corner rounding is cut from the 28dp-tall
    // button. The border and content colors come from theme tokens.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(28.dp).clip(RoundedCornerShape(CornerSize(16.dp))),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = ZenColor.Text.secondary),
        border = BorderStroke(1.dp, ZenColor.SeparatorAndBorder.border),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 6.dp)
    ) {
        Text(title, style = ZenTypography.RegularTextStyles.bodyLargeStyle)
    }
}

/**
 * Shows a centered caption with an optional original-plan button at the right end, followed by the
 * editable plan amount. Focus is driven by the focused flag: a LaunchedEffect keyed on it either
 * requests focus for the field and marks it selected, or clears focus through the shared
 * focusManager.
 */
@Composable
internal fun ColumnScope.PlanView(
    caption: String,
    sum: Amount<Instrument.Data>?,
    originalPlan: Amount<Instrument.Data>?,
    originalIsForecast: Boolean,
    focusManager: FocusManager = LocalFocusManager.current,
    focused: Boolean = false,
    locale: Locale,
    onOriginalPlanClick: () -> Unit,
    onPlanChanged: (Decimal) -> Unit
) {
    // Remembered so the same requester stays attached to the MoneyTextField across recompositions;
    // requestFocus below reaches the field only through this instance.
    val requester = remember { FocusRequester() }
    // Set to true when focus is requested and passed to the field as isSelected. Nothing in this
    // function sets it back to false.
    var isSelected by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = caption,
            modifier = Modifier.wrapContentSize().align(Alignment.Center),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle.copy(lineHeight = 16.sp)
        )
        // The button appears only when an original plan exists. Its click clears focus before
        // calling onOriginalPlanClick, so the plan field has already lost focus when the callback
        // runs.
        if (originalPlan != null) {
            PlanButton(
                originalPlan.format(locale = locale),
                originalIsForecast,
                Modifier.align(Alignment.CenterEnd),
                onClick = {
                    focusManager.clearFocus()
                    onOriginalPlanClick()
                }
            )
        }
    }
    // With a null sum no field is composed, and only the caption row shows. Each edit reports a
    // value, and only its sum is forwarded as a Decimal.
    if (sum != null) {
        MoneyTextField(
            sum,
            locale,
            Modifier.padding(horizontal = 16.dp, vertical = 0.dp).fillMaxWidth(),
            ZenTypography.RegularTextStyles.largeTitle.copy(textAlign = TextAlign.Center),
            focusRequester = requester,
            isSelected = isSelected,
            contentPadding = PaddingValues(top = 4.dp, bottom = 11.dp),
            format = { it.format(locale = locale) },
            onSumChanged = { onPlanChanged(it.sum) }
        )
    }
    // Runs when PlanView enters composition and again whenever focused changes. The screen never
    // passes focused, so with the default of false the first run clears focus.
    LaunchedEffect(focused) {
        if (focused) {
            requester.requestFocus()
            isSelected = true
        } else {
            focusManager.clearFocus()
        }
    }
}

/**
 * Uses the same row layout as CompletePlanView, but with a Material Switch driven by state.repeat
 * and the caption state.repeatCaption. The switch shows whatever checked says, so a toggle sticks
 * only once the caller supplies a state with the new repeat value.
 */
@Composable
internal fun ColumnScope.RepeatPlanView(
    state: PlanCategoryEdit.EditBudget,
    onRepeatPlanSwitch: (Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            text = state.repeatCaption,
            modifier = Modifier.padding(vertical = 16.dp)
                .fillMaxWidth()
                .weight(1f),
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        Switch(
            checked = state.repeat,
            onCheckedChange = onRepeatPlanSwitch,
            modifier = Modifier.padding(start = 16.dp, top = 10.dp)
                .wrapContentSize()
        )
    }
}

/**
 * Shows a centered caption over a large amount field whose text color is the color argument merged
 * into the largeTitle style. Unlike PlanView, it has no focus requester or selection flag. A null
 * sum leaves only the caption.
 */
@Composable
internal fun ColumnScope.ResidueView(
    caption: String,
    sum: Amount<Instrument.Data>?,
    color: Color,
    locale: Locale,
    onResidueChanged: (Decimal) -> Unit
) {
    Text(
        text = caption,
        modifier = Modifier.fillMaxWidth(),
        color = ZenColor.Text.primary,
        textAlign = TextAlign.Center,
        style = ZenTypography.RegularTextStyles.bodyLargeStyle.copy(lineHeight = 16.sp)
    )
    if (sum != null) {
        MoneyTextField(
            sum,
            locale,
            Modifier.padding(horizontal = 16.dp, vertical = 0.dp).fillMaxWidth(),
            ZenTypography.RegularTextStyles.largeTitle.copy(color = color, textAlign = TextAlign.Center),
            contentPadding = PaddingValues(top = 4.dp, bottom = 11.dp),
            format = { it.format(locale = locale) },
            onSumChanged = { onResidueChanged(it.sum) }
        )
    }
}

/**
 * Draws a small pill-shaped text button showing title, optionally preceded by the forecast icon.
 * The disabled colors equal the enabled ones, so the button looks the same whether it is enabled
 * or not.
 */
@Composable
internal fun PlanButton(
    title: String,
    showForecastIcon: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // modifier.then puts the caller's modifier, here the CenterEnd alignment, before the size and
    // clip. The 11dp corners are half of the 22dp height, which rounds the ends fully.
    TextButton(
        onClick = onClick,
        modifier = modifier.then(
            Modifier.wrapContentWidth()
                .height(22.dp)
                .clip(RoundedCornerShape(CornerSize(11.dp)))
        ),
        colors = ButtonDefaults.textButtonColors(
            containerColor = ZenColor.Background.secondary,
            contentColor = ZenColor.Text.primary,
            disabledContainerColor = ZenColor.Background.secondary,
            disabledContentColor = ZenColor.Text.primary
        ),
        contentPadding = PaddingValues(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
        content = {
            if (showForecastIcon) {
                // The painter and description are loaded only when the icon is shown. The 6dp end
                // padding separates the icon from the title.
                val iconRes = painterResource(R.drawable.ic_forecast2)
                val iconDescription = stringResource(R.string.timeline_forecast)
                Icon(
                    painter = iconRes,
                    contentDescription = iconDescription,
                    modifier = Modifier.padding(end = 6.dp),
                    tint = ZenColor.Icons.icon
                )
            }
            Text(
                text = title,
                style = ZenTypography.RegularTextStyles.footnote
            )
        }
    )
}
