/*
 * Shows four filled-button variants stacked in a column with 32 dp horizontal and 16 dp vertical
 * padding, centered horizontally. Captions and 16 dp spacers separate the variants so they can be
 * compared by eye. Every click handler is empty, so the buttons draw but do nothing.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Варианты кнопки с фиксированными отступами, размещённые по вертикали
 */
internal val ComposableSingletonsButtonsKtClosure: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Fixed inner padding")
        // wrapContentWidth lets the short label set the button's width.
        ZenFilledButton(
            modifier = Modifier.wrapContentWidth(),
            label = "OK",
            onClick = {}
        )
        Spacer(Modifier.height(16.dp))
        Text("Fixed outer padding")
        // The long label is bounded by the width left inside the column's 32 dp horizontal
        // padding.
        ZenFilledButton(
            modifier = Modifier.wrapContentWidth(),
            label = "Оформить подписку за 149 р/мес",
            onClick = {}
        )
        Spacer(Modifier.height(16.dp))
        // Passes a subtitle with the same label.
        ZenFilledButton(
            modifier = Modifier.wrapContentWidth(),
            label = "Оформить подписку за 149 р/мес",
            subtitle = "Первые 14 дней бесплатно",
            onClick = {}
        )
        Spacer(Modifier.height(16.dp))
        // Sets enabled to false to show the disabled state.
        ZenFilledButton(
            modifier = Modifier.wrapContentWidth(),
            label = "Оформить подписку за 149 р/мес",
            enabled = false,
            onClick = {}
        )
    }
}
