/*
 * Keeps composable lambdas as fields of a singleton object, so every reference returns the same
 * instance. lambda3 places lambda2, the restore subscription dialog screen with a Dismissed view
 * state, inside a Surface; lambda1 draws a 32 dp copy icon.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import p.g_2
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

internal object ComposableSingletons {

    /**
     * Order matters: clip comes before background, so the pressed colour fills only the clipped
     * shape instead of the full 32 dp square.
     */
    val lambda1: @Composable () -> Unit = {
        val modifier = Modifier
            .size(32.dp)
            .clip(g_2.f())
            .background(ZenColor.pressed)
        Icon(
            painter = painterResource(id = R.drawable.ic_copy),
            contentDescription = "Copy button",
            modifier = modifier
        )
    }

    val lambda2: @Composable () -> Unit = {
        restoreSubscriptionDialogScreen(viewState = RestoreSubscriptionViewState.Dismissed)
    }

    val lambda3: @Composable () -> Unit = {
        Surface(color = MaterialTheme.colorScheme.c(), content = lambda2)
    }
}
