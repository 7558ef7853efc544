/*
 * Implements a suspend function that sorts a company's accounts and gives them to the view model,
 * first as its list and then as a new state.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginCompany as AccountImportCompany
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as AvailableAccount

internal class PluginAccountImportViewModelShowAccountListClosure(
    private val availableAccounts: List<AvailableAccount>,
    private val model: PluginAccountImportViewModel,
    private val company: AccountImportCompany
) : suspend (CoroutineScope) -> Unit {

    // Sorts the available accounts, stores them in the view model and publishes the resulting state.
    override suspend fun invoke(scope: CoroutineScope) {
        // Sorts by AccountSortKeySelector and breaks ties by title, so with equal keys the titles
        // "B" and "A" end up as "A", "B".
        val sortedAccounts = availableAccounts
            .sortedWith(compareBy<AvailableAccount>(
                AccountSortKeySelector,
                { it.title }
            ))
        // Stores a separate copy, and does so before the state is published.
        model.variants = ArrayList(sortedAccounts)
        model._state.value = model.accountsToSync(company, sortedAccounts)
    }
}
