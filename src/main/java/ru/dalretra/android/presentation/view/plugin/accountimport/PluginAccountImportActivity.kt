/*
 * Builds the account-import presenter and service by hand, runs a one-shot static initializer, and
 * shows the import screen while the presenter's state is not Completed. onCreate creates a module
 * on lifecycleScope, wraps the service and presenter factories in singleton providers, and fetches
 * both. It then clears and runs pendingInitializer. If the state is already Completed, it returns
 * before collecting state or setting content, and onStart then finishes the activity.
 */
package ru.dalretra.android.presentation.view.plugin.accountimport

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter
import unnamed.AccountImportModule
import unnamed.AccountImportModuleProvider
import unnamed.AccountImportService
import unnamed.AccountImportState
import unnamed.AccountImportViewModelFactory
import unnamed.BaseViewModelActivity
import unnamed.ComponentProvider
import unnamed.Injectable
import unnamed.ScopedProviders
import unnamed.StateCollector

class PluginAccountImportActivity : BaseViewModelActivity(), Injectable {
    companion object {
        /**
         * Static, so it outlives any one activity and is consumed by whichever instance next runs
         * onCreate.
         */
        var pendingInitializer: (PluginAccountImportActivity.() -> Unit)? = null
    }

    lateinit var viewModelProvider: ComponentProvider<AccountImportPresenter>
    lateinit var accountImportService: AccountImportService
    lateinit var viewModel: AccountImportPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = DalreTra.appInstance.component
        val module = AccountImportModule(lifecycleScope)
        val parentComponent = component.parent
        val serviceProvider: ComponentProvider<AccountImportService> =
            ScopedProviders.singleton(AccountImportModuleProvider(module, 15))
        val sharedProvider = parentComponent.sharedProvider
        viewModelProvider = ScopedProviders.singleton(
            AccountImportViewModelFactory(module, serviceProvider, sharedProvider, 2)
        )
        accountImportService = serviceProvider.get()
        viewModel = viewModelProvider.get()

        // One-shot initializer set before the activity was started
        val initializer = pendingInitializer
        // Cleared before it runs, so it fires at most once even if it throws.
        pendingInitializer = null
        initializer?.invoke(this)

        if (viewModel.state.flow.value is AccountImportState.Completed) return

        // lifecycleScope cancels this collection when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.state.collect(StateCollector(this@PluginAccountImportActivity, 7))
        }

        setContent {
            PluginAccountImportScreen(this@PluginAccountImportActivity)
        }
    }

    override fun onStart() {
        super.onStart()
        if (viewModel.state.flow.value is AccountImportState.Completed) finish()
    }
}
