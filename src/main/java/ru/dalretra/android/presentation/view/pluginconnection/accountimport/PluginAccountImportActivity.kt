/*
 * Runs the plugin account-import flow as a Compose screen driven by the state of
 * PluginAccountImportViewModel. onCreate injects dependencies, gets the view model and runs any
 * pending action stored in the companion. It then either returns early when the state is already
 * Idle or starts collecting state so that reaching Idle finishes the activity. The content shows
 * NewAccountsScreen for AccountsToSync and ConnectAccountScreen for LinkAccount. Back presses and
 * close clicks go to the view model rather than finishing directly.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.lifecycleScope
import app.ui.graphics.BankIcons
import activity.host.ToolbarActivity
import inject.PresenterProvider
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.auth.AuthCallback
import ru.dalretra.android.presentation.subcomponents.AccountImportComponent
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportState
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.PluginAccountImportViewModel

class PluginAccountImportActivity : ToolbarActivity(),
    AuthCallback {

    @Inject
    lateinit var viewModelProvider: PresenterProvider<PluginAccountImportViewModel>

    @Inject
    lateinit var interactor: AccountImportView

    private lateinit var viewModel: PluginAccountImportViewModel

    /**
     * super is not called, so Back does not close the activity itself; closing waits for the view
     * model's state to reach Idle.
     */
    override fun onBackPressed() {
        viewModel.onCloseClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to come before viewModelProvider is read below; the component is built
        // with this activity's lifecycleScope.
        DalreTra.getAppComponent()
            .createReminderScreen(AccountImportComponent(lifecycleScope))
            .inject(this)

        @Suppress("UNCHECKED_CAST")
        viewModel =
            viewModelProvider.get() as PluginAccountImportViewModel
        // This runs after viewModel is assigned, so a stored action may use it.
        deliverPendingAction(this)

        // Returning here skips both the collector and setContent, leaving an empty window until
        // onStart calls finish().
        if (viewModel.state.value is AccountImportState.Idle) return // finish in onStart()

        lifecycleScope.launch {
            viewModel.state
                .collect {
                    // The flags keep a later Idle emission from calling finish() again on an
                    // activity that is already finishing or destroyed.
                    if (it == AccountImportState.Idle && !isFinishing && !isDestroyed) {
                        finish()
                    }
                }
        }

        setContent {
            ZenTheme {
                val state = viewModel.state
                    .collectAsState().value
                // Any state other than these two leaves the content blank.
                if (state is AccountImportState.AccountsToSync) {
                    val id = state.company.id
                    val companyIconId = BankIcons.getBankIconId(resources, id, packageName)
                    NewAccountsScreen(
                        state = state,
                        companyIconResId = companyIconId,
                        onAccountClick = { it?.let { account -> viewModel.onAccountChecked(account.id) } },
                        onConnectClick = { viewModel.onSaveAccountsClick() },
                        onBackClick = { viewModel.onCloseClick() }
                    )
                } else if (state is AccountImportState.LinkAccount) {
                    val id = state.account.company.id
                    val companyIconId = BankIcons.getBankIconId(resources, id, packageName)
                    ConnectAccountScreen(
                        state = state,
                        companyIconResId = companyIconId,
                        onAccountClick = { it?.let { id -> viewModel.onAccountSelected(id) } },
                        onLinkClick = { viewModel.onLinkAccountClick() },
                        onSkipClick = { viewModel.onSkipAccountClick() },
                        onBackPressed = { viewModel.onCloseClick() }
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This also catches the early return in onCreate, since onStart follows onCreate.
        if (viewModel.state.value is AccountImportState.Idle) {
            finish()
        }
    }

    companion object {
        /**
         * The action lives in the companion, so every instance shares it; the next onCreate
         * consumes it.
         */
        var pendingAction: (PluginAccountImportActivity.() -> Unit)? = null

        fun createIntent(context: Context): Intent =
            Intent(context, PluginAccountImportActivity::class.java)

        // Runs the stored action once and clears it
        private fun deliverPendingAction(activity: PluginAccountImportActivity) {
            // Clearing before invoking means that if the action sets a new pendingAction, the new
            // one is kept for the next onCreate instead of being wiped.
            pendingAction?.let { action ->
                pendingAction = null
                action(activity)
            }
        }
    }
}
