/*
 * Shows one AddButton, with an empty click handler, inside a full-width column padded 32 dp
 * sideways and 16 dp vertically.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsButtonsKtClosure4 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
                modifier = Modifier.fillMaxWidth().padding(
                        horizontal = 32.dp,
                        vertical = 16.dp,
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // wrapContentWidth lets the button measure at its own width, and the column's
            // CenterHorizontally alignment then sets it in the middle of the full width.
            AddButton(
                    text = "Добавить",
                    onClick = {},
                    modifier = Modifier.wrapContentWidth(),
            )
        }
    }
}
