/*
 * Stacks four button variants with the same label in one centred column, so their sizes and
 * colours can be compared. The modifier chain pads by 16 dp first and then fills the width, so the
 * inset sits outside the filled area.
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

internal val ComposableSingletonsButtonsKtClosure17: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // wrapContentWidth sizes each button to its label instead of stretching it to the column
        // width, and the empty onClick leaves the buttons inert.
        DefaultButton16(
            modifier = Modifier.wrapContentWidth(),
            text = "Добавить расход",
            onClick = {},
        )
        // Column adds no gaps of its own here, so these spacers give the three 16 dp gaps between
        // the four buttons.
        Spacer(modifier = Modifier.height(16.dp))
        GrayButton16(
            modifier = Modifier.wrapContentWidth(),
            text = "Добавить расход",
            onClick = {},
        )
        Spacer(modifier = Modifier.height(16.dp))
        DefaultButton14(
            modifier = Modifier.wrapContentWidth(),
            text = "Добавить расход",
            onClick = {},
        )
        Spacer(modifier = Modifier.height(16.dp))
        GrayButton14(
            modifier = Modifier.wrapContentWidth(),
            text = "Добавить расход",
            onClick = {},
        )
    }
}
