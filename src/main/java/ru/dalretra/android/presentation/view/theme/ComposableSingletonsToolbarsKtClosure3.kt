/*
 * Shared back icon lambda held once in a singleton. Unlike the sample bar icons, it sets a content
 * description from R.string.back for screen readers.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

// Back navigation icon
internal object ComposableSingletonsToolbarsKtClosure3 {
    val content: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back)
        )
    }
}
