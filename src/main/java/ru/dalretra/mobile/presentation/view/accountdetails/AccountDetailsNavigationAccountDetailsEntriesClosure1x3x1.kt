/*
 * Suspending handler that passes the items of each EntriesState it receives to the list view model
 * through setEntries.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.EntriesState
import unnamed.ListViewModel

internal class AccountDetailsNavigationAccountDetailsEntriesClosure1x3x1(
    private val listViewModel: ListViewModel,
) : suspend (EntriesState) -> Unit {
    override suspend fun invoke(entries: EntriesState) {
        listViewModel.setEntries(entries.items)
    }
}
