/*
 * Renders the plan settings screen from a PlanSettingsViewState and sends every user action to one
 * onNavigationEvent callback. PlanSettingsScreen stacks a top bar, a PlanModeView card for the
 * current mode and a LazyColumn whose content builder gets the same state and callback. Section
 * draws one group of rows and hands each row to ValueSetting or FlagSetting by its type. Taps go
 * back as the row objects themselves, so the caller decides what each one means. The only local
 * state is in FlagSetting, which keeps its own copy of the switch value.
 */
package ru.dalretra.android.presentation.view.plan.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.TopAppBarStyle
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanMode
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState.SettingRow
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState.SettingsSection as SettingsRowsSection

@Composable
fun PlanSettingsScreen(
    uiState: PlanSettingsViewState,
    onNavigationEvent: (PlanSettingsNavigationEvent) -> Unit,
) {
    // The title and back action come from the state and callback. The screen keeps nothing of its
    // own.
    Scaffold(
        topBar = {
            ZenTopAppBar(
                title = uiState.title,
                style = TopAppBarStyle.CenterAligned,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                titleStyle = ZenTypography.RegularTextStyles.bodyLargeStyle,
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = remember(onNavigationEvent) {
                    // remember keyed on onNavigationEvent keeps the same handler object across
                    // recompositions. A new one is built only when a different callback is passed
                    // in.
                    PlanSettingsScreenPlanSettingsScreenClosure1x1x1(onNavigationEvent)
                }
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Tapping anywhere on the mode card reports through a handler held the same way as
                // the top bar's. It is rebuilt only when onNavigationEvent changes.
                PlanModeView(
                    mode = uiState.planMode,
                    onClick = remember(onNavigationEvent) {
                        PlanSettingsScreenPlanSettingsScreenClosure2x1x1x1(onNavigationEvent)
                    }
                )
                // This content builder is not wrapped in remember. A new one is made each time
                // this Column recomposes.
                LazyColumn(
                    content = PlanSettingsScreenPlanSettingsScreenClosure2x1x2(uiState, onNavigationEvent, 0)
                )
            }
        }
    )
}

/**
 * Draws the current mode as a bordered card on the secondary background: icon, mode title, fixed
 * description and chevron. The whole card is one click target, and onClick takes no arguments.
 */
@Composable
internal fun PlanModeView(mode: PlanMode, onClick: () -> Unit) {
    val cornerShape = RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier
            .background(
                color = ZenColor.Background.secondary
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The order of modifiers matters here. The border is drawn, then clip keeps the overlay
        // background and click ripple inside the 12dp rounded corners. clickable comes before the
        // inner padding, so the padded area also responds to taps.
        Row(
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = ZenColor.SeparatorAndBorder.separator,
                    shape = cornerShape
                )
                .clip(cornerShape)
                .background(color = ZenColor.Background.overlay)
                .clickable { onClick() }
                .padding(start = 14.dp, top = 14.dp, end = 8.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is treated as decorative, so it has no content description. It sits on a
            // 60dp square with a 16dp rounded background.
            Image(
                modifier = Modifier
                    .size(60.dp)
                    .background(
                        color = ZenColor.Background.secondary,
                        shape = RoundedCornerShape(16.dp)
                    ),
                painter = mode.icon(),
                contentDescription = null,
                contentScale = ContentScale.Fit,
            )
            // weight(1f) gives the text column all the width left after the icon and chevron. This
            // keeps the chevron at the end even when the text is long.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title(mode),
                    color = ZenColor.Text.primary,
                    style = ZenTypography.RegularTextStyles.bodyLargeStyle,
                )
                Text(
                    text = stringResource(R.string.planSettings_descriptionTunerCell),
                    color =  ZenColor.Text.disabled,
                    style = ZenTypography.RegularTextStyles.labelLargeStyle,
                )
            }
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right_grey),
                contentDescription = null,
                tint = ZenColor.Icons.icon,
            )
        }
    }
}

/**
 * Draws the rows in list order. Value rows go to ValueSetting with onValueClick, and Flag rows go
 * to FlagSetting with onFlagSwitch. An empty rows list gives an empty Column.
 */
@Composable
internal fun Section(
    section: SettingsRowsSection,
    onValueClick: (SettingRow.Value) -> Unit,
    onFlagSwitch: (SettingRow.Flag) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        section.rows.forEach {
            when (it) {
                is SettingRow.Value -> ValueSetting(
                    setting = it,
                    onClick = onValueClick
                )

                is SettingRow.Flag -> FlagSetting(
                    setting = it,
                    onSwitched = onFlagSwitch
                )
            }
        }
    }
}

/**
 * The whole row, including its 16dp side padding, is clickable because clickable comes before
 * padding. A tap passes the same setting object back to onClick.
 */
@Composable
internal fun ValueSetting(
    setting: SettingRow.Value,
    onClick: (SettingRow.Value) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable { onClick(setting) }
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier
                .padding(top = 11.dp)
                .fillMaxWidth(),
            text = setting.caption,
            style = ZenTypography.RegularTextStyles.labelSmallStyle
        )
        // The value uses the labelLarge style but with the primary color and a 16sp size. This
        // sets it apart from the caption above.
        Text(
            modifier = Modifier
                .padding(top = 3.dp, bottom = 14.dp)
                .fillMaxWidth(),
            text = setting.value,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(
                color = ZenColor.primary,
                fontSize = 16.sp
            )
        )
    }
}

/**
 * Shows a caption, an optional description and a switch. The switch reads a local checked state so
 * it flips at once on tap, without waiting for the caller to send back a new state.
 */
@Composable
fun FlagSetting(setting: SettingRow.Flag, onSwitched: (SettingRow.Flag) -> Unit) {
    // Without a key, remember keeps only the first value it got. The LaunchedEffect below updates
    // it later.
    var checked by remember { mutableStateOf(setting.value) }
    // Resync the local switch state whenever the incoming value changes
    LaunchedEffect(setting.value) {
        checked = setting.value
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 0.dp, horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top spacing depends on whether there is a description. Without one, the caption gets
            // 16dp above and 16dp below. With one, it is 11dp, caption, 3dp, description, 16dp, so
            // the taller row stays more compact.
            Spacer(modifier = Modifier.height(if (setting.description == null) 16.dp else 11.dp))
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = setting.caption,
                style = ZenTypography.RegularTextStyles.labelSmallStyle
            )
            // A null description adds no text at all, not even an empty line.
            setting.description?.let {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 3.dp),
                    text = it,
                    color = ZenColor.Text.disabled,
                    style = ZenTypography.RegularTextStyles.labelLargeStyle
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
        Switch(
            checked = checked,
            onCheckedChange = {
                onSwitched(setting)
                checked = !checked
            },
            modifier = Modifier.padding(start = 24.dp)
        )
    }

}

/**
 * Maps the mode to its title. BALANCE_EXPENSES gets the balance string, and every other PlanMode
 * value gets the income string.
 */
@Composable
private fun title(mode: PlanMode)  = when (mode) {
    PlanMode.BALANCE_EXPENSES -> stringResource(R.string.planSettings_modeBalanceTunerCell)
    else -> stringResource(R.string.planSettings_modeIncomeTunerCell)
}
