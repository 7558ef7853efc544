/*
 * Returns a PlanBalanceService: the one given, if not null, or else a new one built from the
 * service's context, account keys, today and budget service.
 */
package ru.dalretra.mobile.domain.service.plan

internal class PlanServiceBalanceServiceClosure2(
    private val balanceService: PlanBalanceService?,
    private val service: PlanService
) : () -> PlanBalanceService {

    override fun invoke(): PlanBalanceService {
        return balanceService ?: PlanBalanceService(
            service.context,
            service.accounts.keys,
            service.today(),
            service.budgetService()
        )
    }
}
