/*
 * Shared close icon lambda held once in a singleton. It reuses the cross drawable of the cancel
 * icon in ComposableSingletonsToolbarsKtClosure4 and differs only in its R.string.close label.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

// Close navigation icon
internal object ComposableSingletonsToolbarsKtClosure6 {
    val content: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_cross),
            contentDescription = stringResource(R.string.close)
        )
    }
}
