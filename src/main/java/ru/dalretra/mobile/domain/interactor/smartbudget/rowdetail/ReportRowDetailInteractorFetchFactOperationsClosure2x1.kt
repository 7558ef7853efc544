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
        return listService.access { listService ->
            val basePredicate = TransactionFilter2(
                types = mutableSetOf(MoneyOperation.State.INSERTED),
                scopes = DateRange(month.startDate, month.shift(1).startDate),
                accounts = if (isIncome) filterPresets.balanceAccounts.toSet() else emptySet(),
                accountsTo = if (!isIncome) filterPresets.balanceAccounts.toSet() else emptySet()
            )

            // Plain income or outcome operations, by direction.
            val consumptionsPredicate = TransactionFilter2(
                type = if (isIncome) MoneyObject.Type.INCOME else MoneyObject.Type.OUTCOME
            )

            // Transfers with off-balance accounts: for expenses the off-balance side is in
            // accounts, for income in accountsTo, the reverse of the base filter.
            val remittancesPredicate = TransactionFilter2(
                type = MoneyObject.Type.TRANSFER,
                accounts = if (!isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet(),
                accountsTo = if (isIncome) filterPresets.offBalanceAccounts.toSet() else emptySet()
            )

            // Transfers among balance accounts, narrowed by isIncome or isOutcome; the flag not
            // wanted is left null rather than false.
            val transfersPredicate = TransactionFilter2(
                type = MoneyObject.Type.TRANSFER,
                accounts = filterPresets.balanceAccounts.toSet(),
                accountsTo = filterPresets.balanceAccounts.toSet(),
                isIncome = if (isIncome) true else null,
                isOutcome = if (!isIncome) true else null
            )

            val orPredicate = CompoundPredicate(
                type = CompoundPredicate.Type.OR,
                containedPredicates = setOf(
                    consumptionsPredicate,
                    remittancesPredicate,
                    transfersPredicate
                )
            )

            // No summary headers are wanted in this list.
            listService.setHeaderCondition(SummaryHeaderConditions.NEVER)

            listService.loadSortedTransactions(
                filter = basePredicate,
                additional = orPredicate,
                skipScheduled = false,
                skipInvisibleAccounts = false,
                startAfterId = false
            )
        }
    }
}
