/*
 * Stacks a Google account button and an Apple sign-in button in a centred column. The column fills
 * the width and is then inset by 32 dp on each side and 16 dp at top and bottom.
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

internal val ComposableSingletonsButtonsKtClosure2: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 32.dp,
                vertical = 16.dp,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // wrapContentWidth keeps each button only as wide as its content, and the empty onClick
        // makes the buttons inert.
        GoogleButton(
            modifier = Modifier.wrapContentWidth(),
            text = "Создать аккаунт через Google",
            onClick = {},
        )
        // A 16 dp spacer separates the two buttons, since Column adds no spacing by default.
        Spacer(modifier = Modifier.height(16.dp))
        AppleButton(
            modifier = Modifier.wrapContentWidth(),
            text = "Войти через Apple",
            onClick = {},
        )
    }
}
