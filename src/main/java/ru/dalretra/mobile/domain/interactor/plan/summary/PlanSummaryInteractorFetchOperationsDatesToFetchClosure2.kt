package ru.dalretra.mobile.domain.interactor.plan.summary

import ru.dalretra.mobile.domain.period.Period

/**
 * Предикат, который проверяет, что даты нет в кеше отложенных операций
 */
internal class PlanSummaryInteractorFetchOperationsDatesToFetchClosure2(private val interactor: PlanSummaryInteractor) :
    (Period) -> Boolean {
    /**
     * True only for periods that have no entry yet in pendingPaymentMap, so cached periods are not
     * fetched again.
     */
    override fun invoke(date: Period) = !interactor.pendingPaymentMap.containsKey(date)
}
