/*
 * Finds the user's main currency by converting the user's instrument, read through a new
 * ManagedObjectContext over the repository on each call.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository

internal class PlanSummaryInteractorGetMainCurrencyClosure2(private val repository: Repository) :
    suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        ManagedObjectContext(repository).user.getInstrument().toCurrency()
}
