/*
 * Shows ZenAddButton with an empty click handler inside a row that fills the width and is padded
 * 16 dp on every side. The row's default arrangement keeps the button at its start.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ComposableSingletonsButtonsKtClosure15: @Composable () -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        ZenAddButton(onClick = {})
    }
}
