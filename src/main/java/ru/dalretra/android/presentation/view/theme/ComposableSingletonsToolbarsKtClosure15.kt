package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import ru.dalretra.android.R

// Edit icon shown in the sample top bar actions
internal object ComposableSingletonsToolbarsKtClosure15 {
    /**
     * A null contentDescription makes screen readers treat this icon as decorative, so the
     * surrounding button carries no spoken label.
     */
    val content: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_edit), contentDescription = null)
    }
}
