/*
 * Loads one month's sorted operations for the income or expense side of a report row through an
 * isolated transaction summary service. It builds a base filter for month, state and balance
 * accounts. It also builds an OR of three filters: plain income or expense, transfers touching
 * off-balance accounts, and transfers between balance accounts. Both go to the service after its
 * header condition is set.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import range.DateRange
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.transactions.SummaryHeaderConditions
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchFactOperationsClosure2x1(
    private val listService: IsolateState<TransactionsSummaryService>,
    private val month: MonthPeriod,
    private val isIncome: Boolean,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets
) : suspend (CoroutineScope) -> List<*> {

    override suspend fun invoke(scope: CoroutineScope): List<*> {
        // Only inserted operations dated from this month's start date to the next month's start
        // date pass; balance accounts go on the income side for income and on the outcome side for
        // expenses.
        return listService.access { listService ->
            val basePredicate = TransactionFilter2(
                states = mutableSetOf(MoneyOperation.State.INSERTED),
                date = DateRange(month.startDate, month.shift(1).startDate),
                incomeAccountIds = if (isIncome) filterPresets.balanceAccounts.toSet() else emptySet(),
                outcomeAccountIds = if (!isIncome) filterPresets.balanceAccounts.toSet() else emptySet()
            )

            val consumptionsPredicate = TransactionFilter2(
                type = if (isIncome) MoneyObject.Type.INCOME else MoneyObject.Type.OUTCOME
            )

            // Off-balance accounts sit on the side opposite the balance accounts: for income with
            // off-balance {X}, transfers with X as the outcome account match.
            val remittancesPredicate = TransactionFilter2(
                type = MoneyObject.Type.TRANSFER,
                incomeAccountIds = if (!isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet(),
                outcomeAccountIds = if (isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet()
            )

            // Both sides take the balance accounts, and only the condition for the row's own
            // direction is set to true while the other stays null.
            val transfersPredicate = TransactionFilter2(
                type = MoneyObject.Type.TRANSFER,
                incomeAccountIds = filterPresets.balanceAccounts.toSet(),
                outcomeAccountIds = filterPresets.balanceAccounts.toSet(),
                incomeCondition = if (isIncome) true else null,
                outcomeCondition = if (!isIncome) true else null
            )

            val orPredicate = CompoundPredicate(
                type = CompoundPredicate.Type.OR,
                predicates = setOf(
                    consumptionsPredicate,
                    remittancesPredicate,
                    transfersPredicate
                )
            )

            listService.setHeaderCondition(SummaryHeaderConditions.NEVER)

            listService.loadSortedTransactions(
                basePredicate,
                orPredicate,
                false,
                false,
                false
            )
        }
    }
}
