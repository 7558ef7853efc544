package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.WhitePlusButton
import ru.dalretra.android.presentation.view.theme.ZenFilledTonalButton

/**
 * The offset is applied as bottom padding inside each button, so the button lifts above content
 * beneath it while the Box still fills the width.
 */
@Composable
private fun FloatingButtons(
    offset: Dp,
    isDaySelected: Boolean,
    onPlusClick: () -> Unit,
    onClearSelectionClick: () -> Unit,
) {
    // 0 - plus button, 1 - clear selection button
    var buttonType by remember { mutableStateOf(if (isDaySelected) 1 else 0) }

    // Show alternately one of 2 buttons
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // Hidden as soon as a day is selected, even before buttonType updates, so the exit starts
        // at once.
        val showPlus = buttonType == 0 && !isDaySelected
        AnimatedVisibility(
            visible = showPlus,
            modifier = Modifier.align(Alignment.BottomEnd),
            enter = expandIn(
                animationSpec = tween(
                    durationMillis = 150
                ),
                expandFrom = Alignment.BottomStart
            ),
            exit = shrinkOut(
                animationSpec = tween(
                    durationMillis = 150
                ),
                shrinkTowards = Alignment.BottomStart
            )
        ) {
            WhitePlusButton(
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = offset
                ),
                onClick = onPlusClick
            )

        }
        // The same two-condition rule as the plus button. If the selection flips back within 150
        // ms, the relaunched effect cancels the pending update, so buttonType never changes and no
        // button enters in between.
        val isClear = buttonType == 1 && isDaySelected
        AnimatedVisibility(
            visible = isClear,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = 150
                ),
                initialOffsetY = { it }
            ),
            exit = slideOutVertically(
                animationSpec = tween(
                    durationMillis = 150
                ),
                targetOffsetY = { it }
            )
        ) {
            ZenFilledTonalButton(
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = offset
                ),
                onClick = onClearSelectionClick
            ) {
                //Clear selection
                Icon(
                    painter = painterResource(id = R.drawable.ic_cross),
                    contentDescription = null
                )
            }

        }
    }

    // Delay 150ms before change icon
    LaunchedEffect(isDaySelected) {
        // buttonType trails isDaySelected by 150 ms, the length of each exit animation. Both
        // visibility checks require buttonType and isDaySelected to agree, so right after a change
        // neither button is shown: the old one animates out first, then the new one enters.
        // Without the lag the two buttons would overlap mid-animation.
        if (!isDaySelected) {
            delay(150)
            buttonType = 0
        } else {
            delay(150)
            buttonType = 1
        }
    }
}
