package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import ru.dalretra.android.R

// Delete icon shown in the sample top bar actions
internal object ComposableSingletonsToolbarsKtClosure16 {
    /**
     * The contentDescription is null, so accessibility services announce nothing for this delete
     * button in the sample.
     */
    val content: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_delete_primary), contentDescription = null)
    }
}
