/*
 * Waits for the interactor's search delay, then looks for further places for the query beyond the
 * payees already found, and shows them ahead of the given sections.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.Merchant2
import unnamed.Section

internal class TransactionEditPayeeInteractorFindPayeesClosure2(
    private val interactor: TransactionEditPayeeInteractor,
    private val query: String,
    private val foundPayees: List<Merchant2>,
    private val sections: List<Section>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(interactor.searchDelay)
        // A null result ends the step before lastFound or the presenter changes; with a null
        // presenter, lastFound is still updated.
        val newFoundPayees = interactor.findNewPlaces(query, foundPayees) ?: return
        interactor.lastFound = newFoundPayees
        interactor.presenter?.updateDataSourceItem((newFoundPayees + sections))
    }
}
