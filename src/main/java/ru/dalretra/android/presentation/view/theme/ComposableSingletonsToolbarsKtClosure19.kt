package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Sample top bar actions with a single delete button
internal object ComposableSingletonsToolbarsKtClosure19 {
    /**
     * A single action keeps the centered sample balanced against its back navigation icon.
     */
    val content: @Composable RowScope.() -> Unit = {
        IconButton(onClick = {}, content = ComposableSingletonsToolbarsKtClosure18.content)
    }
}
