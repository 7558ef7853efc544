/*
 * Draws the ic_add_plus drawable as an Icon, with its content description read from string
 * resources so accessibility services announce a localized label.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

internal val ComposableSingletonsButtonsKtClosure14: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_add_plus),
        contentDescription = stringResource(id = R.string.add),
    )
}
