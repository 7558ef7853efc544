/*
 * Supplies bottom-sheet pieces for Compose: a grip bar, a tappable scrim, status-bar tinting that
 * tracks the scrim, a draggable sheet, a modal sheet layout, and a sheet paired with a scrim.
 * ZenBottomSheetWithScrim derives one alpha from the swipeable state and passes it to both Scrim
 * and ScrimmedStatusBar(alpha), so the overlay and the status bar darken together.
 * ZenBottomSheetLayout delegates to Material's ModalBottomSheetLayout. It tints the status bar
 * through the private overload, which turns the sheet state into a Boolean state and animates with
 * a tween. Both tinting paths read the window's current status-bar color as a base and composite
 * ZenColor.shadow over it.
 */
package ru.dalretra.android.presentation.view.theme

import android.app.Activity
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Draws a 36dp-wide, 6dp-thick rounded bar, centered horizontally. It needs ColumnScope for align,
 * and both sheet variants place it above their content.
 */
@Composable
fun ColumnScope.BottomSheetGrip() {
    Divider(
        modifier = Modifier
            .padding(top = 12.dp)
            .width(36.dp)
            .clip(RoundedCornerShape(4.dp))
            .align(Alignment.CenterHorizontally),
        thickness = 6.dp,
        color = ZenColor.accent.copy(alpha = 0.2f)
    )
}

@Composable
fun Scrim(
    color: Color,
    onDismiss: () -> Unit,
    alpha: Float
) {
    // With an unspecified color nothing is drawn and no tap handler exists.
    if (color.isSpecified) {
        // The tap handler is installed only while alpha is above zero, so a fully transparent
        // scrim does not catch taps.
        val dismissModifier = if (alpha > 0f) {
            // Keyed on onDismiss so the gesture detector restarts when a new lambda is passed.
            Modifier.pointerInput(onDismiss) {
                detectTapGestures(onTap = ModalBottomSheetScrimDismissModifierClosure2x1x1(onDismiss))
            }
        } else {
            Modifier
        }
        // The alpha multiplies the color's own alpha at draw time; for example, a color at 0.4
        // alpha drawn with alpha 0.5 shows at 0.2.
        Canvas(Modifier.fillMaxSize().then(dismissModifier)) {
            drawRect(color = color, alpha = alpha)
        }
    }
}

@Composable
fun ScrimmedStatusBar(alpha: Float) {
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = !isSystemInDarkTheme()
    val context = LocalView.current.context
    // Holds the unscrimmed base color so that every alpha step composites over the same base
    // rather than over an already darkened bar.
    val statusBarColorState = remember { mutableStateOf<Color?>(null) }
    // Restarts on each alpha change, and the new run cancels the previous one.
    LaunchedEffect(alpha) {
        // The base is captured only on the first run. It comes from the Activity window, or from
        // ZenColor.TabBar.selected when the context is not an Activity.
        if (statusBarColorState.value == null) {
            val window = if (context is Activity) context.window else null
            statusBarColorState.value =
                if (window != null) Color(window.statusBarColor) else ZenColor.TabBar.selected
        }
        val shadow = ZenColor.shadow
        // For example, a shadow alpha of 0.5 with alpha 0.4 gives a scrim alpha of 0.2.
        val scrimAlpha = shadow.alpha * alpha
        val scrimColor = shadow.copy(alpha = scrimAlpha)
        // The value is non-null here because the block above fills it on the first run.
        systemUiController.setStatusBarColor(
            scrimColor.compositeOver(statusBarColorState.value!!),
            useDarkIcons
        )
        if (alpha == 0f) {
            // The scrim is gone: remember the current bar color for the next time
            val window = if (context is Activity) context.window else null
            statusBarColorState.value =
                if (window != null) Color(window.statusBarColor) else ZenColor.TabBar.selected
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ScrimmedStatusBar(bottomSheetState: ModalBottomSheetState) {
    // The remember is keyed on the settled value, so the derived state is rebuilt whenever
    // currentValue changes. It is true for every value except Hidden.
    val scrimSystemBars = remember(bottomSheetState.currentValue) {
        derivedStateOf { bottomSheetState.currentValue != ModalBottomSheetValue.Hidden }
    }
    // This path animates on show and hide instead of following the drag fraction.
    ScrimmedStatusBar(scrimSystemBars)
}

@Composable
fun ScrimmedStatusBar(visible: State<Boolean>) {
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = !isSystemInDarkTheme()
    val context = LocalView.current.context
    val statusBarColorState = remember { mutableStateOf<Color?>(null) }
    // Flipping visibility cancels any animation in progress and starts the other branch.
    LaunchedEffect(visible.value) {
        if (visible.value) {
            // On show, the base is read fresh each time, so a bar color changed while the sheet
            // was hidden is picked up.
            val window = if (context is Activity) context.window else null
            statusBarColorState.value =
                if (window != null) Color(window.statusBarColor) else ZenColor.TabBar.selected
            // The target is the shadow at its own full alpha over the base. The block runs as the
            // value goes from 0 to 1 over a default tween.
            val targetColor = ZenColor.shadow.compositeOver(statusBarColorState.value!!)
            animate(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = tween(),
                block = ModalBottomSheetScrimmedStatusBarClosure3x1(
                    systemUiController,
                    targetColor,
                    useDarkIcons,
                    statusBarColorState
                )
            )
        } else {
            // The hide path uses the base saved at show time. If the sheet was never shown the
            // base is null and nothing animates, so a first composition with visible false leaves
            // the bar untouched.
            val statusBarColor = statusBarColorState.value
            if (statusBarColor != null) {
                val scrimColor = ZenColor.shadow.compositeOver(statusBarColor)
                // The block receives both the scrimmed color and the base color for the hide
                // transition.
                animate(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = tween(),
                    block = ModalBottomSheetScrimmedStatusBarClosure3x2x1(
                        systemUiController,
                        scrimColor,
                        statusBarColor,
                        useDarkIcons
                    )
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ZenBottomSheet(
    modifier: Modifier = Modifier,
    swipeableState: SwipeableState<States> = rememberSwipeableState(States.Collapsed),
    content: @Composable ColumnScope.() -> Unit
) {
    // Starts at 0 until onSizeChanged reports the measured height, and the Collapsed anchor then
    // moves to that height.
    var heightPx by remember { mutableStateOf(0f) }
    Box(
        modifier
            .offset { IntOffset(0, swipeableState.offset.value.roundToInt()) }
            .onSizeChanged { heightPx = it.height.toFloat() }
            .swipeable(
                state = swipeableState,
                anchors = mapOf(0f to States.Expanded, heightPx to States.Collapsed),
                orientation = Orientation.Vertical
            )
    ) {
        // The clip comes before the background so that the fill takes the rounded top corners.
        Column(
            Modifier
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(MaterialTheme.colorScheme.surface)
        ) {
            BottomSheetGrip()
            content()
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ZenBottomSheetLayout(
    initialState: ModalBottomSheetValue = ModalBottomSheetValue.Expanded,
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(initialState),
    sheetContent: @Composable ColumnScope.() -> Unit,
    content: @Composable () -> Unit
) {
    // Colors and shape are resolved on each composition and handed to the Material layout.
    val scrimColor = MaterialTheme.colorScheme.scrim
    val sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    val sheetBackgroundColor = ZenColor.Background.elevated
    val sheetContentColor = MaterialTheme.colorScheme.onSurface
    // The grip is placed ahead of the caller's sheet content.
    ModalBottomSheetLayout(
        sheetContent = {
            BottomSheetGrip()
            sheetContent()
        },
        sheetState = bottomSheetState,
        sheetShape = sheetShape,
        sheetBackgroundColor = sheetBackgroundColor,
        sheetContentColor = sheetContentColor,
        scrimColor = scrimColor,
        content = content
    )
    // Placed after the layout. With the default Expanded initial state, the status bar is scrimmed
    // from the start.
    ScrimmedStatusBar(bottomSheetState)
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BoxScope.ZenBottomSheetWithScrim(
    modifier: Modifier = Modifier,
    swipeableState: SwipeableState<States> = rememberSwipeableState(States.Collapsed),
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Provides a scope for launching a block on swipeableState from the tap callback, which is not
    // a composable context.
    val scope = rememberCoroutineScope()
    // Scrim opacity follows the drag progress between the collapsed and expanded states
    val alpha by remember {
        derivedStateOf {
            // Scrim opacity tracks drag progress. When the last settled state is Collapsed and
            // progress is negative, alpha rises with the fraction. When it is Expanded and
            // progress is positive, alpha is one minus the fraction. Both branches ease the scrim
            // out as the sheet moves toward Collapsed. With no drag, alpha is 1 when Expanded and
            // 0 otherwise.
            if (swipeableState.direction < 0f && swipeableState.currentValue == States.Collapsed) {
                // For example, dragging up from Collapsed with a fraction of 0.3 gives an alpha of
                // 0.3.
                swipeableState.progress.fraction
            } else if (swipeableState.direction > 0f && swipeableState.currentValue == States.Expanded) {
                // For example, dragging down from Expanded with a fraction of 0.3 gives an alpha
                // of 0.7.
                1f - swipeableState.progress.fraction
            } else if (swipeableState.targetValue == States.Expanded) {
                1f
            } else {
                0f
            }
        }
    }
    Scrim(
        MaterialTheme.colorScheme.scrim,
        {
            // The launch does not suspend, so onDismiss runs at once rather than after the
            // launched block finishes.
            scope.launch(block = ModalBottomSheetZenBottomSheetWithScrimClosure1x1(swipeableState))
            onDismiss()
        },
        alpha
    )
    // The same alpha drives the status bar, so it darkens in step with the scrim.
    ScrimmedStatusBar(alpha)
    // Declared after Scrim, so it sits above it in the Box. wrapContentHeight keeps the sheet at
    // its content height, and the sheet is pinned to the bottom.
    ZenBottomSheet(
        modifier = modifier
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        swipeableState = swipeableState,
        content = content
    )
}
