/*
 * Composable lazy-list item that shows a row for adding an account without a connection, with
 * spacing above and a divider line below. A tap on the row calls the onAddManualClick callback
 * given at construction.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

internal class PluginsScreenPluginsScreenClosure8x1x1x2(
    private val onAddManualClick: (String?) -> Unit,
    private val dirty: Int = 0,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(16.dp))
        // The manual-add callback is always called with null, so this row never passes a value
        // through it.
        AddAccountRow(
            title = stringResource(R.string.plugins_addAccountWithoutConnection),
            desc = stringResource(R.string.addAccountPopup_accountDetails),
            onManualAddClick = {
                onAddManualClick(null)
            },
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Divider line
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(ZenColor.secondary)
        )
    }

}
