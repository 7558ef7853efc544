package ru.dalretra.android.presentation.view.accountbalance

import activity.host.BaseActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import provider.PresenterProvider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.subcomponents.AccountBalanceModule
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalanceViewModel

class AccountBalanceActivity : BaseActivity() {

    @Inject
    lateinit var viewModelProvider: PresenterProvider<AccountBalanceViewModel>

    lateinit var viewModel: AccountBalanceViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.empty_compose_activity)
        // The component is built with this activity's lifecycleScope. viewModelProvider is usable
        // only after inject.
        DalreTra.getAppComponent()
            .createPickerScreen(AccountBalanceModule(this.lifecycleScope))
            .inject(this)

        // Must be assigned before setContent, since the composition reads viewModel.
        viewModel = viewModelProvider.get()
        findViewById<ComposeView>(R.id.composable).setContent {
            ZenTheme {
                // account is passed as State for the screen to read. saved is read as a value
                // here, so a change recomposes this block.
                AccountBalanceScreen(account = viewModel.account.collectAsState(),
                    saved = viewModel.saved.collectAsState().value,
                    onBackPressed = { onBackPressed() },
                    onBalanceChanged = { viewModel.updateBalance(it) },
                    onAvailableChanged = { viewModel.updateAvailable(it) },
                    onCreditLimitChanged = { viewModel.updateCreditLimit(it) },
                    onSavePressed = { viewModel.saveAccountBalance() })
            }
        }

        // Runs after setContent, so the screen already collects state when loading starts. Without
        // the extra, nothing is loaded.
        intent.getStringExtra(EXTRA_ACCOUNT_ID)?.let { accountId ->
            viewModel.loadAccount(accountId)
        }
    }

    companion object {
        private const val EXTRA_ACCOUNT_ID = "accountId"
        fun createIntent(context: Context, accountId: String): Intent {
            return Intent(context, AccountBalanceActivity::class.java).apply {
                putExtra(EXTRA_ACCOUNT_ID, accountId)
                // The flag is added only when the caller is MainActivity.
                if (context is MainActivity) {
                    putExtra("ru.dalretra.android.data.mainActivityStarted", true)
                }
            }
        }
    }
}
