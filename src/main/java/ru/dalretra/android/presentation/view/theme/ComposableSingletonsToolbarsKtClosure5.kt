/*
 * Shared delete icon lambda. The explicit tint paints the drawable in ZenColor.Palette.destructive
 * instead of the content color an Icon uses by default, and R.string.delete gives it a spoken
 * label.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

// Tinted delete icon
internal object ComposableSingletonsToolbarsKtClosure5 {
    val content: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_primary),
            contentDescription = stringResource(R.string.delete),
            tint = ZenColor.Palette.destructive
        )
    }
}
