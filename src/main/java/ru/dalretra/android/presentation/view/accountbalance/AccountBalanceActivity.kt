/*
 * Opens a Compose screen for editing an account's balance, available amount and credit limit.
 * onCreate injects a view-model provider through the app component and builds the view model. It
 * binds the account and saved flows to Screen and routes each edit and the save click back to
 * view-model methods. Only after that is the view model told which account to load from the
 * intent. Screen shows a top bar titled from the account and, once an account is present,
 * AccountBalanceScreen, and it closes itself when saved becomes true.
 */
package ru.dalretra.android.presentation.view.accountbalance

import activity.host.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import inject.PresenterProvider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.subcomponents.AccountBalanceModule
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalanceViewModel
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
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceVO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.getDefault

class AccountBalanceActivity : BaseActivity() {

    /**
     * Filled by the inject(this) call in onCreate. Reading it earlier throws.
     */
    @Inject
    lateinit var viewModelProvider: PresenterProvider<AccountBalanceViewModel>

    lateinit var viewModel: AccountBalanceViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.empty_compose_activity)
        // Injection must come before viewModelProvider.get(). The module receives the activity's
        // lifecycleScope.
        DalreTra.getAppComponent()
            .createPickerScreen(AccountBalanceModule(this.lifecycleScope))
            .inject(this)

        viewModel = viewModelProvider.get()
        // The !! throws if empty_compose_activity lacks a ComposeView with the id composable.
        findViewById<ComposeView>(R.id.composable)!!.setContent {
            ZenTheme {
                // collectAsState makes the composition rerun as the account and saved flows emit.
                Screen(account = viewModel.account.collectAsState(),
                    isFinished = viewModel.saved.collectAsState().value,
                    onBackPressed = { onBackPressed() },
                    onBalanceChange = { viewModel.updateBalance(it) },
                    onAvailableChange = { viewModel.updateAvailable(it) },
                    onCreditLimitChange = { viewModel.updateCreditLimit(it) },
                    onSaveClick = { viewModel.saveAccountBalance() })
            }
        }

        // Without the extra, viewModel.onCreate is never called, and the screen shows whatever the
        // account flow holds.
        intent.getStringExtra(EXTRA_ACCOUNT_ID)?.let { accountId ->
            viewModel.onCreate(accountId)
        }
    }

    companion object {
        private const val EXTRA_ACCOUNT_ID = "accountId"
        fun createIntent(context: Context, accountId: String): Intent {
            return Intent(context, AccountBalanceActivity::class.java).apply {
                putExtra(EXTRA_ACCOUNT_ID, accountId)
                // Only intents built from a MainActivity context carry this boolean extra.
                if (context is MainActivity) {
                    putExtra("ru.dalretra.android.data.mainActivityStarted", true)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Screen(
account: State<AccountBalanceVO?>,
isFinished: Boolean,
locale: Locale2 = Locale2.getDefault(),
setKeyboard: Boolean = true,
onBackPressed: () -> Unit,
onBalanceChange: (Decimal) -> Unit,
onAvailableChange: (Decimal) -> Unit,
onCreditLimitChange: (Decimal) -> Unit,
onSaveClick: () -> Unit,
) {
// Checked on each composition. Once saved is true, the screen leaves through the same callback as
// the close icon.
if (isFinished) onBackPressed()

val topBarState = rememberTopAppBarState()
// Pinned behavior keeps the bar fixed. The same instance goes to AccountBalanceScreen so its
// scrolling drives the bar's state.
val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topBarState)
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
onNavigationIconClick = { onBackPressed() },
)
},
) { innerPadding ->
Column(
modifier = Modifier
.padding(innerPadding)
.fillMaxWidth(),
) {
Spacer(modifier = Modifier.height(20.dp))
// Editing content appears only once an account is loaded. Until then, only the top bar and the 20
// dp spacer show.
if (account.value != null) {
// Arguments are passed by position, so their order must match AccountBalanceScreen's parameter
// list; locale and setKeyboard default to the device locale and true.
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
