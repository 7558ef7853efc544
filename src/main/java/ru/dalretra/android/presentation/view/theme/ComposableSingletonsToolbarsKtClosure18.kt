package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import ru.dalretra.android.R

// Delete icon shown in the centered sample top bar
internal object ComposableSingletonsToolbarsKtClosure18 {
    /**
     * This uses the same drawable as the delete icon elsewhere, with a null description and the
     * default tint.
     */
    val content: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_delete_primary), contentDescription = null)
    }
}
