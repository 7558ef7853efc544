/*
 * Shows ZenOutlinedButton twice with the same label, stacked in a centred column, so its enabled
 * and disabled looks can be compared.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ComposableSingletonsButtonsKtClosure19: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 32.dp,
                vertical = 16.dp,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ZenOutlinedButton(
            text = "Создать аккаунт через логин",
            modifier = Modifier.wrapContentWidth(),
            onClick = {},
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Only this call passes enabled = false, while the first one leaves enabled at its
        // default.
        ZenOutlinedButton(
            text = "Создать аккаунт через логин",
            modifier = Modifier.wrapContentWidth(),
            enabled = false,
            onClick = {},
        )
    }
}
