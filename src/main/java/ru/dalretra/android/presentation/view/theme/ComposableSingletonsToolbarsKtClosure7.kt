/*
 * Same drawable and label as ComposableSingletonsToolbarsKtClosure3, but drawn through Image.
 * Image applies no default tint and no icon sizing, so ic_back shows at its intrinsic size and
 * colors.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

// Back navigation drawn as an untinted image
internal object ComposableSingletonsToolbarsKtClosure7 {
    val content: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back)
        )
    }
}
