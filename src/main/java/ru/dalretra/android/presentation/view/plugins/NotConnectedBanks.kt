package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyMedium

/** Header of the companies that no plugin connects yet, in the bank list. */
@Composable
internal fun NotConnectedBanks() {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.plugins_notConnectedBanks),
            style = bodyMedium
        )
        Text(
            text = stringResource(R.string.plugins_notConnectedBanksDescription),
            style = ZenTypography.sectionTitleStyle
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
