/*
 * Draws two LinkButton calls with the same text in a full-width column, centered horizontally with
 * 32 dp side and 16 dp vertical padding. Both click handlers are empty, so tapping changes
 * nothing.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsButtonsKtClosure21 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
                modifier = Modifier.fillMaxWidth().padding(
                        horizontal = 32.dp,
                        vertical = 16.dp,
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LinkButton(
                    text = "Я забыл пароль",
                    modifier = Modifier.wrapContentWidth(),
                    onClick = {},
            )
            // Fixed 16 dp gap between the two buttons.
            Spacer(modifier = Modifier.size(16.dp))
            // Differs from the call above only by passing loading = false explicitly; the first
            // call leaves loading to LinkButton's own default.
            LinkButton(
                    text = "Я забыл пароль",
                    modifier = Modifier.wrapContentWidth(),
                    onClick = {},
                    loading = false,
            )
        }
    }
}
