/*
 * Places the button from ComposableSingletonsButtonsKtClosure10 inside ZenButtonBlurLayout. The
 * layout sits in a full-width, 150 dp tall magenta box, so the layout is seen over a strong
 * colored backdrop.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Кнопка на фоне с блюром
internal val ComposableSingletonsButtonsKtClosure11: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(Color.Magenta)
    ) {
        // align is available only because this call sits in the Box's BoxScope.
        ZenButtonBlurLayout(
            modifier = Modifier.align(Alignment.Center),
            content = ComposableSingletonsButtonsKtClosure10
        )
    }
}
