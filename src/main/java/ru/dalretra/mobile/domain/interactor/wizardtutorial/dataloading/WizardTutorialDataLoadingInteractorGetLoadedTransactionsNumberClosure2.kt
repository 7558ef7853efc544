/*
 * Counts the transactions whose source is PLUGIN. It passes a source filter to the count call of
 * an AnalyticsUser built over the store and requests no extra properties.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.ModelStore
import unnamed.TransactionSourceFilter

internal class WizardTutorialDataLoadingInteractorGetLoadedTransactionsNumberClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val analyticsUser = AnalyticsUser(repository = repository)

        // The store's count is returned as is, so zero is returned when no transaction matches.
        return analyticsUser.count(
            EntityQuery(
                Transaction2::class,
                TransactionSourceFilter(
                    source = setOf(Transaction.Source.PLUGIN)
                ),
                emptySet(),
                emptyList(),
                0
            )
        )
    }
}
