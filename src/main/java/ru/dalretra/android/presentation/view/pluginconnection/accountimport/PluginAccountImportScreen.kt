package ru.dalretra.android.presentation.view.pluginconnection.accountimport

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportState

/**
 * The bank's accounts found by a sync: each can be checked for import; connect saves the choice.
 */
@Composable
fun NewAccountsScreen(
    state: AccountImportState.AccountsToSync,
    companyIconResId: Int,
    onBackClick: () -> Unit,
    onConnectClick: () -> Unit,
    onAccountClick: (ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO?) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        ZenTopAppBar(
            title = state.company.title,
            navigationIconType = NavigationIconType.Back,
            onNavigationIconClick = PluginAccountImportScreenNewAccountsScreenClosure1x1x1(onBackClick),
        )
        Image(
            painter = painterResource(companyIconResId),
            contentDescription = null,
            modifier = Modifier.padding(16.dp).size(48.dp),
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(state.accounts) { account ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { PluginAccountImportScreenNewAccountsScreenClosure3x1x1x1(onAccountClick)(account) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = account.isSyncing, onCheckedChange = { onAccountClick(account) })
                    Text(text = account.title, style = ZenTypography.sectionTitleStyle)
                }
            }
        }
        state.warning?.let { Text(text = it, modifier = Modifier.padding(16.dp)) }
        Button(
            onClick = PluginAccountImportScreenNewAccountsScreenClosure2x1x1(onConnectClick),
            enabled = state.saveEnabled,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Text(text = stringResource(R.string.connect))
        }
    }
}

/**
 * An account of the sync that matches none: it is linked to a chosen account of the list, created
 * as a new one, or skipped.
 */
@Composable
fun ConnectAccountScreen(
    state: AccountImportState.LinkAccount,
    companyIconResId: Int,
    onBackPressed: () -> Unit,
    onAccountClick: (String?) -> Unit,
    onLinkClick: () -> Unit,
    onSkipClick: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        ZenTopAppBar(
            title = state.title,
            navigationIconType = NavigationIconType.Back,
            onNavigationIconClick = PluginAccountImportScreenConnectAccountScreenClosure1x1x1(onBackPressed),
        )
        Image(
            painter = painterResource(companyIconResId),
            contentDescription = null,
            modifier = Modifier.padding(16.dp).size(48.dp),
        )
        Text(text = state.subtitle, modifier = Modifier.padding(horizontal = 16.dp))
        Text(
            text = state.account.title,
            style = ZenTypography.sectionTitleStyle,
            modifier = Modifier.padding(16.dp),
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            state.accountsToLink.forEachIndexed { section, controller ->
                items(controller.rows.size) { row ->
                    val account = controller.rows[row].item
                    val selected = state.selectedAccountIndex?.let { it.section == section && it.row == row } == true
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { PluginAccountImportScreenConnectAccountScreenClosure2x1x1x1x3x1(onAccountClick)(account.id) }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = selected, onClick = { onAccountClick(account.id) })
                        Text(text = account.title, style = ZenTypography.sectionTitleStyle)
                    }
                }
            }
        }
        Button(
            onClick = PluginAccountImportScreenConnectAccountScreenClosure2x1x2x1x1x1(onLinkClick),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        ) {
            Text(text = state.buttonTitle)
        }
        TextButton(
            onClick = PluginAccountImportScreenConnectAccountScreenClosure2x1x2x1x2x1(onSkipClick),
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Text(text = stringResource(R.string.pluginConnection_skipAccountButton))
        }
    }
}
