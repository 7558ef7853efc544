/*
 * Builds a modal bottom sheet screen for forecast help, with three private composables that each
 * draw one sheet body: a prediction card with three action rows, a variant with two full-width
 * buttons, and an explanation with a single confirm button. Each body gets the same
 * onNavigationEvent callback and only forwards a PlanningDialogAction value to it, so the caller
 * of PlanningDialogScreen makes all navigation decisions. PlanningDialogScreen holds the sheet
 * state and the chosen body in remembered state, and hosts the body in ModalBottomSheetLayout
 * inside a scrim-colored Surface.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.calendar.ActionItem
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton as SecondaryButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * Lays out a centered column of handle, icon tile, title, text and three action rows whose lambdas
 * send the First, Second and Third actions in that order. The box has no horizontal padding,
 * unlike the other two bodies which pad by 24dp, so the rows can span the full sheet width.
 */
@Composable
private fun AccuratePredictionContent(
    onNavigationEvent: (PlanningDialogAction) -> Unit
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 12.dp)
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Drag handle of the bottom sheet
            Divider(
                modifier = Modifier
                    .width(36.dp)
                    .background(ZenColor.sheet, RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally),
                thickness = 6.dp,
                color = Color.Transparent
            )

            Spacer(
                modifier = Modifier.height(22.dp)
            )

            // The 56dp tile with a 12dp corner radius takes the secondary background, and
            // contentAlignment centers the drawable inside it whatever the drawable's own size.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(ZenColor.Background.secondary, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_shar),
                    contentDescription = "FoundIcon"
                )
            }

            Spacer(
                modifier = Modifier.height(24.dp)
            )

            Text(
                text = "",
                style = ZenTypography.RegularTextStyles.labelSmall
            )

            Spacer(
                modifier = Modifier.height(16.dp)
            )

            // This text pads itself by 24dp on each side because the enclosing box adds no
            // horizontal padding in this body.
            Text(
                text = stringResource(R.string.prediction_accurate_text),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = ZenColor.Text.secondary,
                style = ZenTypography.RegularTextStyles.labelLarge
            )

            Spacer(
                modifier = Modifier.height(32.dp)
            )

            Column {
                // This row passes no color argument, while the next two pass the secondary text
                // color and the error color, so the delete row is the one drawn in the error
                // color.
                ActionItem("", R.drawable.ic_add_plan) {
                    onNavigationEvent(PlanningDialogAction.PlanningDialogActionFirst)
                }
                ActionItem(
                    stringResource(R.string.common_edit),
                    R.drawable.ic_edit,
                    ZenColor.Text.secondary
                ) {
                    onNavigationEvent(PlanningDialogAction.PlanningDialogActionSecond)
                }
                ActionItem(
                    stringResource(R.string.prediction_delete_from_plan),
                    R.drawable.ic_delete,
                    ZenColor.error
                ) {
                    onNavigationEvent(PlanningDialogAction.PlanningDialogActionThird)
                }
            }
        }
    }
}

/**
 * Shares the skeleton of the body above but uses a different icon, pads by 24dp on each side and
 * replaces the action rows with two buttons: the filled one sends Fifth and the outlined one sends
 * Sixth. No body in this screen sends a Fourth action.
 */
@Composable
private fun PaidPredictionContent(
    onNavigationEvent: (PlanningDialogAction) -> Unit
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 24.dp, vertical = 12.dp)
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Drag handle of the bottom sheet
            Divider(
                modifier = Modifier
                    .width(36.dp)
                    .background(ZenColor.sheet, RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally),
                thickness = 6.dp,
                color = Color.Transparent
            )

            Spacer(
                modifier = Modifier.height(22.dp)
            )

            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(ZenColor.Background.secondary, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_shar_avail),
                    contentDescription = "FoundIcon"
                )
            }

            Spacer(
                modifier = Modifier.height(24.dp)
            )

            Text(
                text = "",
                style = ZenTypography.RegularTextStyles.labelSmall
            )

            Spacer(
                modifier = Modifier.height(16.dp)
            )

            Text(
                text = "",
                color = ZenColor.Text.secondary,
                style = ZenTypography.RegularTextStyles.labelLarge
            )

            Spacer(
                modifier = Modifier.height(32.dp)
            )

            // fillMaxWidth fills the padded box, so each button is 48dp narrower than the sheet.
            ZenFilledButton(Modifier.fillMaxWidth(), "") {
                onNavigationEvent(PlanningDialogAction.PlanningDialogActionFifth)
            }

            Spacer(
                modifier = Modifier.height(20.dp)
            )

            // SecondaryButton is the import alias of ZenOutlinedButton, and it takes the text
            // before the modifier, the reverse of ZenFilledButton's order.
            SecondaryButton("", Modifier.fillMaxWidth()) {
                onNavigationEvent(PlanningDialogAction.PlanningDialogActionSixth)
            }
        }
    }
}

/**
 * Has no drag handle and uses 32dp of vertical padding. Its confirm button sends Sixth, the same
 * action as the outlined button in the paid body, so the action value alone does not tell the
 * caller which of the two was pressed.
 */
@Composable
private fun WhatIsPredictionContent(
    onNavigationEvent: (PlanningDialogAction) -> Unit
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 24.dp, vertical = 32.dp)
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // isSystemInDarkTheme reads the system setting, not an app-level theme choice, so
                // the dark illustration appears only when the device itself is in dark mode.
                Image(
                    painter = painterResource(
                        if (!isSystemInDarkTheme()) R.drawable.ic_what_prediction else R.drawable.ic_prediction_dark
                    ),
                    contentDescription = "FoundIcon"
                )
            }

            Spacer(
                modifier = Modifier.height(24.dp)
            )

            Text(
                text = stringResource(R.string.planCalendarForecastHelp_title),
                style = ZenTypography.RegularTextStyles.labelSmall
            )

            Spacer(
                modifier = Modifier.height(16.dp)
            )

            Text(
                text = stringResource(R.string.planCalendarForecastHelp_description),
                color = ZenColor.Text.secondary,
                style = ZenTypography.RegularTextStyles.labelLarge
            )

            Spacer(
                modifier = Modifier.height(32.dp)
            )

            ZenFilledButton(Modifier.fillMaxWidth(), stringResource(R.string.planCalendarForecastHelp_okThanks)) {
                onNavigationEvent(PlanningDialogAction.PlanningDialogActionSixth)
            }
        }
    }
}

/**
 * The callback defaults to a no-op, so the screen can be composed without a handler, in which case
 * every action from the sheet bodies is dropped.
 */
@Composable
fun PlanningDialogScreen(
    onNavigationEvent: (PlanningDialogAction) -> Unit = {}
) {
    // All three bodies are wrapped as plain composable lambdas of one type, so any of them can be
    // stored in customSheetContent.
    val accuratePredictionBottomSheet: @Composable () -> Unit = {
        AccuratePredictionContent(onNavigationEvent)
    }
    val paidPredictionBottomSheet: @Composable () -> Unit = {
        PaidPredictionContent(onNavigationEvent)
    }
    val whatIsPredictionBottomSheet: @Composable () -> Unit = {
        WhatIsPredictionContent(onNavigationEvent)
    }

    // remember keeps the chosen body across recompositions, starting with the explanation body. It
    // has no keys, so the stored lambda keeps the onNavigationEvent captured on first composition
    // even if the caller passes a new one later.
    val customSheetContent = remember {
        mutableStateOf(whatIsPredictionBottomSheet)
    }

    // The sheet starts Hidden, and confirmValueChange refuses any move to HalfExpanded, so the
    // sheet settles only at Hidden or Expanded.
    val modalBottomSheetState = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded }
    )

    val coroutineScope = rememberCoroutineScope()

    // The constant key makes this run once when the screen enters composition. It launches a block
    // built from the sheet state into the screen's remembered scope, which is cancelled when the
    // screen leaves composition.
    LaunchedEffect(true) {
        coroutineScope.launch(block = PlanningDialogScreenPlanningDialogScreenClosure2x1(modalBottomSheetState))
    }

    // While the sheet is not hidden, a dispose callback is registered that reports back to the caller
    if (modalBottomSheetState.currentValue != ModalBottomSheetValue.Hidden) {
        // Because this effect sits inside the if, it enters when the sheet first leaves Hidden,
        // and its disposal runs when the sheet becomes Hidden again or the screen leaves
        // composition. The Unit key means it is not restarted while the sheet moves between
        // non-hidden values.
        DisposableEffect(Unit) {
            DisposeCallback(onNavigationEvent)
        }
    }

    // The Surface fills its area with the scrim color, and contentColorFor derives the default
    // text and icon color from the theme's surface color.
    Surface(
        color = ZenColor.scrim,
        contentColor = contentColorFor(MaterialTheme.colorScheme.surface)
    ) {
        // The sheet shows whichever lambda customSheetContent holds, invoked with the sheet's
        // column scope. The state is read inside sheetContent, so storing a new body would
        // recompose only the sheet. Only the top corners are rounded because the sheet rises from
        // the bottom edge. The main content block is empty, so only the scrim color shows behind
        // the sheet.
        ModalBottomSheetLayout(
            sheetContent = { PlanningDialogScreenPlanningDialogScreenClosure4x1(customSheetContent).invoke(this) },
            sheetState = modalBottomSheetState,
            sheetShape = RoundedCornerShape(18.dp, 18.dp, 0.dp, 0.dp),
            sheetBackgroundColor = ZenColor.Background.primary,
            scrimColor = ZenColor.scrim
        ) {
        }
    }
}
