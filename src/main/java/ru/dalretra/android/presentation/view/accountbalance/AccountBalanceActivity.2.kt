package ru.dalretra.android.presentation.view.accountbalance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceVO
import ru.dalretra.mobile.platform.Locale2

/**
 * Hosts the balance editor under a closable top bar; while the account is still null only the
 * empty bar and a 20 dp spacer are drawn.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Screen(
account: State<AccountBalanceVO?>,
isFinished: Boolean,
locale: Locale2 = ZenUtils.getDefaultLocale(),
setKeyboard: Boolean = true,
onBackPressed: () -> Unit,
onBalanceChange: (String) -> Unit,
onAvailableChange: (String) -> Unit,
onCreditLimitChange: (String) -> Unit,
onSaveClick: () -> Unit,
) {
// Runs during composition, so onBackPressed is called again on every recomposition while
// isFinished stays true.
if (isFinished) onBackPressed()

val topBarState = rememberTopAppBarState()
val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topBarState)
// The same pinned scroll behavior goes to both the top bar and the editor so the bar reacts to the
// editor's scrolling.
Scaffold(
topBar = {
ZenTopAppBar(
title = if (account.value == null) "" else stringResource(
R.string.accountBalance_title,
account.value!!.title,
),
colors = ZenTopAppBarDefaults.secondaryColors(),
scrollBehavior = scrollBehavior,
navigationIconType = NavigationIconType.Close,
onNavigate = { onBackPressed() },
)
},
) { innerPadding ->
Column(
modifier = Modifier
.padding(innerPadding)
.fillMaxWidth(),
) {
Spacer(modifier = Modifier.height(20.dp))
// The !! below relies on account.value still being non-null when read a second time within this
// composition.
if (account.value != null) {
AccountBalanceScreen(
scrollBehavior,
account.value!!,
locale,
setKeyboard,
onBalanceChange,
onAvailableChange,
onCreditLimitChange,
onSaveClick,
)
}
}
}
}
