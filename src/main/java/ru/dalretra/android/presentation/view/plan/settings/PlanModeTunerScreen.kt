/*
 * Renders the plan-mode settings screen as stateless Compose UI. PlanModeTunerScreen takes a
 * PlanModeTunerViewState and reports every tap (back, mode card, help link, option toggle) through
 * onNavigationEvent instead of changing anything itself. ModePanel shows the two mode cards, and
 * ModeContent picks the body for the current mode. For BALANCE_EXPENSES the body is a fixed,
 * non-interactive list of checked rows; for any other mode it shows the state's sections as
 * toggleable rows. A toggle only emits OnOptionCheckedChanged, so a checkbox changes on screen
 * only when the caller supplies a new state with an updated included flag.
 */
package ru.dalretra.android.presentation.view.plan.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.LinkButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.ZenCheckbox
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO.Type.DEBTS
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO.Type.LOAN_TRANSFERS
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO.Type.OPENING_BALANCE
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO.Type.OTHER_TRANSFERS
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO.Type.SAVING_TRANSFERS
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode.BALANCE_EXPENSES
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode.INCOMES_EXPENSES
import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanModeTunerViewState

/**
 * Top bar holding only a back icon; the screen wires onBackPressed to send OnCloseClick.
 */
@Composable
private fun AppBar(
    onBackPressed: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(8.dp, 0.dp, 0.dp, 4.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        // Padding comes before clickable, so only the icon inside the 8dp padding reacts to taps,
        // not the padding ring around it.
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier
                .padding(8.dp)
                .clickable { onBackPressed() }
        )
    }
}

/**
 * Body for BALANCE_EXPENSES: a description, a divider, a title and five rows that are always shown
 * checked. It reads no state and takes no callbacks, so nothing here can be toggled.
 */
@Composable
private fun BalanceModeContent() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.planSettingsModeTuner_descriptionModeBalance),
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp, end = 24.dp),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        Divider(
            modifier = Modifier
                .padding(top = 20.dp),
            thickness = 1.dp,
            color = ZenColor.SeparatorAndBorder.separator
        )
        Text(
            text = stringResource(R.string.planSettingsModeTuner_includeTitle),
            modifier = Modifier
                .padding(16.dp, 24.dp, 16.dp, 16.dp),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle
        )
        // Fixed order and fixed text; each CheckedOption draws the same check icon whatever the
        // plan settings hold.
        CheckedOption(stringResource(R.string.planSettingsModeTuner_optionOpeningBalance))
        CheckedOption(stringResource(R.string.planSettingsModeTuner_pointTransfersFromSavings))
        CheckedOption(stringResource(R.string.planSettingsModeTuner_optionTransfersToLoans))
        CheckedOption(stringResource(R.string.planSettingsModeTuner_optionTransfersToDebts))
        CheckedOption(stringResource(R.string.planSettingsModeTuner_pointTransfersToOtherAccounts))
    }
}

/**
 * One toggleable setting row. Both the whole row and the checkbox report changes, and the checked
 * state shown comes only from setting.included.
 */
@Composable
private fun CheckableOption(
    setting: PlanSettingVO,
    onOptionCheckedChanged: (PlanSettingVO, Boolean) -> Unit
) {
    val density = LocalDensity.current
    val rowVerticalPadding = 14.dp
    val rowShortVerticalPadding = 8.dp
    // Converted to pixels so it can be compared with the pixel heights that onSizeChanged reports;
    // at density 2.0, for example, this is 104 px.
    val minRowHeight = density.run { 52.dp.toPx().toInt() }
    // Starts at the minimum, so the first composition uses the full 14dp padding until a measured
    // height arrives.
    var rowHeight by remember { mutableStateOf(minRowHeight) }
    // Rows taller than the minimum (e.g. wrapped titles) use the shorter vertical padding
    val verticalPadding by remember(rowHeight) {
        // With minRowHeight at 104 px, a measured height of 104 keeps 14dp, while 130 px (a
        // wrapped caption) switches the icon, text and checkbox to 8dp.
        derivedStateOf {
            if (rowHeight > minRowHeight) rowShortVerticalPadding else rowVerticalPadding
        }
    }
    // onSizeChanged writes rowHeight only when the height differs, and each change recomposes the
    // row with the matching padding. A tap on the row sends the inverse of setting.included, while
    // the checkbox passes on the value its onCheckedChange gives.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { if (it.height != rowHeight) rowHeight = it.height }
            .clickable { onOptionCheckedChanged(setting, !setting.included) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The icon is picked by setting type through icon(). Its top padding follows
        // verticalPadding, so the icon, caption and checkbox stay aligned to the row top.
        Icon(
            painter = icon(setting),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 24.dp, top = verticalPadding, end = 24.dp)
                .size(24.dp)
        )
        // weight(1f) gives the caption the width left after the fixed-size icon and checkbox, so a
        // long caption wraps and makes the row taller.
        Text(
            text = setting.caption,
            modifier = Modifier
                .weight(1f)
                .padding(0.dp, verticalPadding),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        ZenCheckbox(
            isChecked = setting.included,
            modifier = Modifier
                .padding(start = 16.dp, top = verticalPadding, end = 16.dp)
                .size(24.dp),
            onCheckedChange = { onOptionCheckedChanged(setting, it) }
        )
    }
}

/**
 * Static row with a check icon and text, used only by BalanceModeContent; it has no click handling
 * and no state.
 */
@Composable
private fun CheckedOption(text: String) {
    Row(
        modifier = Modifier
            .padding(16.dp, 8.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp, end = 24.dp)
                .size(24.dp)
        )
        Text(
            text = text,
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
    }
}

/**
 * Body for every mode other than BALANCE_EXPENSES: a description, a help link, then for each
 * section a divider, its title and its rows, in list order. An empty sections list shows only the
 * description and the link.
 */
@Composable
private fun IncomesModeContent(
    sections: List<PlanModeTunerViewState.SettingsSection>,
    onHelpClicked: () -> Unit,
    onOptionCheckedChanged: (PlanSettingVO, Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.planSettingsModeTuner_descriptionModeIncome),
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp, end = 24.dp),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        LinkButton(
            title = stringResource(R.string.planSettingsModeTuner_descriptionModeIncomeLink),
            modifier = Modifier
                .padding(start = 24.dp, top = 8.dp),
            contentPadding = PaddingValues(0.dp, 8.dp),
            onClick = onHelpClicked
        )
        // The divider comes before each section, so the first section is also set apart from the
        // help link.
        sections.forEach { section ->
            Divider(
                modifier = Modifier
                    .padding(top = 16.dp),
                thickness = 1.dp,
                color = ZenColor.SeparatorAndBorder.separator
            )
            Text(
                text = section.title,
                modifier = Modifier
                    .padding(16.dp, 24.dp, 24.dp, 16.dp),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle
            )
            // Every row shares one callback and passes its own PlanSettingVO, so the receiver
            // knows which setting changed.
            section.settings.forEach { vo ->
                CheckableOption(
                    setting = vo,
                    onOptionCheckedChanged = onOptionCheckedChanged
                )
            }
        }
    }
}

/**
 * Only BALANCE_EXPENSES gets the balance body. Any other PlanMode goes to IncomesModeContent,
 * which is the only path that uses settings and the two callbacks.
 */
@Composable
private fun ModeContent(
    mode: PlanMode,
    settings: List<PlanModeTunerViewState.SettingsSection>,
    onHelpClicked: () -> Unit,
    onOptionCheckedChanged: (PlanSettingVO, Boolean) -> Unit
) {
    if (mode == BALANCE_EXPENSES) {
        BalanceModeContent()
    } else {
        IncomesModeContent(settings, onHelpClicked, onOptionCheckedChanged)
    }
}

/**
 * Both cards are always shown side by side in a fixed order, and only the card equal to mode is
 * marked selected. Tapping either card reports that card's mode, even when it is already selected.
 */
@Composable
private fun ModePanel(
    mode: PlanMode,
    onModeClicked: (PlanMode) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        ModeView(
            mode = BALANCE_EXPENSES,
            isSelected = mode == BALANCE_EXPENSES,
            onModeClicked = onModeClicked
        )
        Spacer(modifier = Modifier.width(9.dp))
        ModeView(
            mode = INCOMES_EXPENSES,
            isSelected = mode == INCOMES_EXPENSES,
            onModeClicked = onModeClicked
        )
    }
}

@Composable
private fun ModeView(
    mode: PlanMode,
    isSelected: Boolean,
    onModeClicked: (PlanMode) -> Unit
) {
    // Card size, image size, title padding and border colour come from
    // ModeViewParams.createLarge() when selected and createSmall() otherwise, so a mode switch
    // restyles both cards.
    val params = if (isSelected) ModeViewParams.createLarge() else ModeViewParams.createSmall()
    // The Box wraps the card so the check badge can be laid over its top-end corner; the whole Box
    // is the click target.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .clickable { onModeClicked(mode) },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = params.borderColor,
                    shape = RoundedCornerShape(12.dp)
                )
                .size(params.size),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = mode.icon(),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 20.dp, top = 16.dp)
                    .size(params.imageSize)
                    .background(
                        color = ZenColor.Background.secondary,
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentScale = ContentScale.Fit
            )
            Text(
                text = mode.title(),
                modifier = Modifier
                    .padding(start = 20.dp, top = params.titlePadding),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle
            )
        }
        // Drawn after the Column, so the badge sits on top of the card's content.
        if (isSelected) {
            Image(
                painter = painterResource(R.drawable.ic_check_filled_green),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 16.dp, end = 12.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * The screen keeps no state of its own beyond scroll position and row heights; every change comes
 * back as a new state.
 */
@Composable
fun PlanModeTunerScreen(
    state: PlanModeTunerViewState,
    onNavigationEvent: (PlanModeTunerNavigationEvent) -> Unit
) {
    // Each callback is wrapped in remember keyed on onNavigationEvent. The same lambda instance is
    // then reused across recompositions until a different onNavigationEvent is passed, so children
    // get unchanged parameters.
    Scaffold(
        topBar = {
            AppBar(
                remember(onNavigationEvent) {
                    { onNavigationEvent(PlanModeTunerNavigationEvent.OnCloseClick) }
                }
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The content column scrolls vertically, so long section lists stay reachable.
                // state.mode drives both the card highlight and the body choice, so a mode switch
                // shows only after the caller sends a state with the new mode.
                ModePanel(
                    mode = state.mode,
                    onModeClicked = remember(onNavigationEvent) {
                        { mode: PlanMode -> onNavigationEvent(PlanModeTunerNavigationEvent.OnPlanModeSwitched(mode)) }
                    }
                )
                // The toggle lambda bundles the setting and its new value into one
                // OnOptionCheckedChanged event.
                ModeContent(
                    mode = state.mode,
                    settings = state.sections,
                    onHelpClicked = remember(onNavigationEvent) {
                        { onNavigationEvent(PlanModeTunerNavigationEvent.OnInfoClick) }
                    },
                    onOptionCheckedChanged = remember(onNavigationEvent) {
                        { setting: PlanSettingVO, isChecked: Boolean ->
                            onNavigationEvent(PlanModeTunerNavigationEvent.OnOptionCheckedChanged(setting, isChecked))
                        }
                    }
                )
            }
        }
    )
}

/**
 * Maps a setting to its row icon by type. The when has no else branch, so it must list every Type,
 * and a new Type will not compile until it is mapped here.
 */
@Composable
private fun icon(vo: PlanSettingVO) = when (vo.id.type) {
    OPENING_BALANCE -> painterResource(R.drawable.ic_opening_balance)
    SAVING_TRANSFERS -> painterResource(R.drawable.ic_money_bag)
    LOAN_TRANSFERS -> painterResource(R.drawable.ic_bank_percent)
    // Debt settings are split by direction: isIncome picks the income timeline icon, otherwise the
    // outcome one.
    DEBTS -> if (vo.id.isIncome) {
        painterResource(R.drawable.income_timeline)
    } else {
        painterResource(R.drawable.outcome_timeline)
    }
    OTHER_TRANSFERS -> painterResource(R.drawable.ic_transfer_plans)
}

/**
 * BALANCE_EXPENSES gets its own picture; every other mode shares the incomes picture.
 */
@Composable
fun PlanMode.icon() = when (this) {
    BALANCE_EXPENSES -> painterResource(R.drawable.ic_plan_balance_expenses)
    else -> painterResource(R.drawable.ic_plan_incomes_expenses)
}

/**
 * Same split as icon(): any mode other than BALANCE_EXPENSES gets the incomes title.
 */
@Composable
private fun PlanMode.title() = when (this) {
    BALANCE_EXPENSES -> stringResource(R.string.planSettingsModeTuner_balanceHead)
    else -> stringResource(R.string.planSettingsModeTuner_incomeHead)
}
