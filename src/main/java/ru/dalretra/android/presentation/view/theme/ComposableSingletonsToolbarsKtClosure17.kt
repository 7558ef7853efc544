/*
 * Keeps one composable lambda in a singleton object, so the same instance is handed out each time
 * it is read.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Sample top bar actions: a text label followed by edit and delete buttons
internal object ComposableSingletonsToolbarsKtClosure17 {
    /**
     * Declared on RowScope, so it can only run inside a row such as a top bar's actions slot.
     * Items appear in the order written, and the button icons come from the shared lambdas in
     * ComposableSingletonsToolbarsKtClosure15 and ComposableSingletonsToolbarsKtClosure16.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0412\u044b\u0431\u0440\u0430\u0442\u044c",
            modifier = Modifier.padding(8.dp),
            style = ZenTypography.label
        )
        IconButton(onClick = {}, content = ComposableSingletonsToolbarsKtClosure15.content)
        IconButton(onClick = {}, content = ComposableSingletonsToolbarsKtClosure16.content)
    }
}
