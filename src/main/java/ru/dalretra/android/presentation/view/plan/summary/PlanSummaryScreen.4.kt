package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import ru.dalretra.android.presentation.view.theme.States

// Keeps the bottom sheet state, its variant and the expanded callback in sync.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MenuEffects(
    closeBottomSheet: Boolean,
    showOpeningBalanceHelp: Boolean,
    bottomSheetVariant: MutableState<Int>,
    bottomSheetState: SwipeableState<States>,
    onBottomSheetStateChanged: (Boolean) -> Unit
) {
    var isBottomSheetExpanded by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on the flag, so the same true value twice does not close the sheet again.
    LaunchedEffect(closeBottomSheet) {
        if (closeBottomSheet && bottomSheetState.currentValue == States.Expanded) {
            coroutineScope.launch(block = PlanSummaryScreenMenuEffectsClosure1x1(bottomSheetState))
        }
    }

    LaunchedEffect(showOpeningBalanceHelp) {
        if (showOpeningBalanceHelp) {
            // The variant is set before the sheet is animated, so the sheet opens already showing
            // this content.
            bottomSheetVariant.value = 3
            coroutineScope.launch(block = PlanSummaryScreenMenuEffectsClosure2x1(bottomSheetState))
        }
    }

    LaunchedEffect(bottomSheetState.currentValue) {
        // Resets the variant only after a real expand-then-collapse; the flag keeps the initial
        // Collapsed state from clearing a variant set before the sheet opened.
        if (bottomSheetState.currentValue == States.Collapsed && isBottomSheetExpanded) {
            bottomSheetVariant.value = 0
        }
    }
    LaunchedEffect(bottomSheetState.progress) {
        // Fires once per expand gesture: the flag is set on the first nonzero progress toward
        // Expanded, so later progress updates skip this branch until collapse resets it.
        if (bottomSheetState.targetValue == States.Expanded && bottomSheetState.progress.fraction > 0f && !isBottomSheetExpanded) {
            onBottomSheetStateChanged(true)
            isBottomSheetExpanded = true
        } else if (bottomSheetState.targetValue == States.Collapsed && bottomSheetState.progress.fraction > 0.98f && isBottomSheetExpanded) {
            onBottomSheetStateChanged(false)
            isBottomSheetExpanded = false
        }
    }
}
