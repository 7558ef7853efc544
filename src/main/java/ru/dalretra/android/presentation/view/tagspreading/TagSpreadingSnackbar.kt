/*
 * Renders a full-width prompt bar with a message and two text buttons, cancel then confirm. Each
 * button only forwards its click to the caller's handler, which does nothing by default. The
 * composable keeps no state, so the caller decides when it shows.
 */
package ru.dalretra.android.presentation.view.tagspreading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

@Composable
fun TagSpreadingSnackbar(
    message: String,
    onConfirmClick: () -> Unit = {},
    onCancelClick: () -> Unit = {}
) {
    // Alpha 0.98 keeps the muted background almost opaque.
    Surface(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        color = ZenColor.muted.copy(0.98f)
    ) {
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                .defaultMinSize(minHeight = 48.dp)
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the text all the width the buttons leave, so a long message wraps
            // instead of pushing the buttons out of the row.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .weight(1f),
                text = message,
                color = ZenColor.divider,
                style = ZenTypography.RegularTextStyles.labelLarge,
            )
            // The buttons align to the row's bottom while the text is centred, so a multi-line
            // message leaves them at its lower edge.
            TextButton(
                onClick = { onCancelClick() },
                modifier = Modifier.align(Alignment.Bottom)
            ) { noButton() }
            TextButton(
                onClick = { onConfirmClick() },
                modifier = Modifier.align(Alignment.Bottom)
            ) { yesButton() }
        }
    }
}

/**
 * Builds the cancel button's content from a shared lambda, passing it this RowScope.
 */
@Composable
private fun RowScope.noButton() = ComposableSingletons.TagSpreadingSnackbarLambdas.lambda_1(this)

/**
 * Builds the confirm button's content the same way.
 */
@Composable
private fun RowScope.yesButton() = ComposableSingletons.TagSpreadingSnackbarLambdas.lambda_2(this)
