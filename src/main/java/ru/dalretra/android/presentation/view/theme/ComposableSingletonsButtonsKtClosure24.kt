/*
 * Shows one ZenFilledTonalButton in a padded, centered column, with
 * ComposableSingletonsButtonsKtClosure23 as its content and an empty click handler.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsButtonsKtClosure24 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Without the fillMaxWidth used in the other columns here, this column is only as wide as
        // its content plus padding, so centering acts within that width.
        Column(
                modifier = Modifier.padding(
                        horizontal = 32.dp,
                        vertical = 16.dp,
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ZenFilledTonalButton(
                    modifier = Modifier.wrapContentWidth(),
                    onClick = {},
                    content = ComposableSingletonsButtonsKtClosure23,
            )
        }
    }
}
