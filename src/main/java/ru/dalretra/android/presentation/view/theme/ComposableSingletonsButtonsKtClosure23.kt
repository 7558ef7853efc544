package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button content, called with the button's RowScope as receiver
internal object ComposableSingletonsButtonsKtClosure23 : @Composable (RowScope) -> Unit {
    /**
     * The RowScope receiver is unused here. The content is only a fixed label.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = "Добавить")
    }
}
