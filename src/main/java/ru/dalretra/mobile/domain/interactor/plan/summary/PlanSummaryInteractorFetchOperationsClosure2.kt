/*
 * Loads the operations of one period from the PlanService held in IsolateState and converts each
 * one to the interactor's Operation model.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState

/**
 * Запрос операций за указанный период.
 *
 * @param period - период, в который производится поиск.
 */
internal class PlanSummaryInteractorFetchOperationsClosure2(
    private val planServiceState: IsolateState<PlanService>,
    private val period: Period
) : suspend (CoroutineScope) -> List<PlanSummaryInteractor.Operation> {
    override suspend fun invoke(scope: CoroutineScope): List<PlanSummaryInteractor.Operation> {
        // The service is called with reverse = true, and map keeps that order, producing one
        // Operation for each service operation.
        return planServiceState.access { planService: PlanService ->
            val operations = planService.operations(period, reverse = true)
            operations.map { it.toFactOperation() }
        }
    }
}
