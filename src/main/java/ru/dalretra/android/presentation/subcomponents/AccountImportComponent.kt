/*
 * Creates the plugin account-import controller and its view model, then sets the controller's
 * output to that view model so the two reference each other. The view model runs in the scope
 * given to the constructor.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountImportController
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.PluginAccountImportViewModel

class AccountImportComponent(private val scope: CoroutineScope) {
    fun createInteractor(): AccountImportView = PluginAccountImportController()

    fun createViewModel(interactor: AccountImportView, resources: LocalizedStrings): PluginAccountImportViewModel {
        val presenter = PluginAccountImportViewModel(interactor, resources, scope)
        // Only a PluginAccountImportController gets the link back. Other AccountImportView objects
        // are used as given.
        if (interactor is PluginAccountImportController) {
            interactor.output = presenter
        }
        return presenter
    }
}
