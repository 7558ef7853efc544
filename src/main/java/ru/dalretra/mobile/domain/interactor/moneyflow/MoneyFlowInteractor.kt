/*
 * Builds the money-flow summary for one month of the user's visible accounts. loadMoneyFlowPage
 * chooses the month from today and a shift. On the background context it fetches that month's
 * transactions and splits each into income and outcome in the user's currency. Plain incomes and
 * expenses are added straight to their categories, debts and loans are netted per counterparty,
 * and one-sided transfers are netted per account. Each category then becomes a share of the larger
 * total, a DIFF flow balances the smaller side, and the result is returned as MoneyFlowData.
 */
package ru.dalretra.mobile.domain.interactor.moneyflow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData.Flow
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData.FlowType
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData.ResultType
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.normalize as normalizeName
import delegates.weak as dependency
import range.DateRange
import amount.Amount

class MoneyFlowInteractor(
        private val repository: Repository,
        private val reportPreferences: ReportPreferences,
        private val backgroundContext: CoroutineContext,
) : MoneyFlowLoader {

    var output: MoneyFlowParams? by dependency()

    override suspend fun loadMoneyFlowPage(shift: Int): MoneyFlowData {
        // shift moves the current month by that many months, so 0 is the month containing today
        // and -1 is the one before. Month boundaries follow the user's configured start day.
        val period = MonthPeriod(PlatformDate(), reportPreferences.monthStartDay).shift(shift) as MonthPeriod
        return withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val currency = context.user.currency
            // Only string ids are kept, and the same set limits the fetch and drives
            // CalculationContext.
            val accountIds = MoneyObjectPredicate.getVisibleAccounts(context).filterIsInstance<String>().toSet()
            // The date range runs from this period's start to the next period's start.
            val transactions = context.fetch(
                FetchRequest(
                    Transaction::class,
                    TransactionFilter2(
                        date = DateRange(
                            period.startDate,
                            (period.shift(1) as MonthPeriod).startDate
                        ),
                        accountIds = accountIds,
                    ),
                    emptySet(),
                    emptyList(),
                    0,
                    0
                )
            )
            // Every category starts at zero, so the `!!` lookups below cannot fail and all
            // categories are summed later even when unused.
            val incomeFlows: HashMap<FlowType, Decimal> = hashMapOf(
                    FlowType.INCOMES to Decimal.zero,
                    FlowType.INCOME_TRANSFERS to Decimal.zero,
                    FlowType.LOANS to Decimal.zero,
            )
            val outcomeFlows: HashMap<FlowType, Decimal> = hashMapOf(
                    FlowType.EXPENSES to Decimal.zero,
                    FlowType.LOAN_PAYMENTS to Decimal.zero,
                    FlowType.DEBTS to Decimal.zero,
                    FlowType.DEPOSITS to Decimal.zero,
                    FlowType.OUTCOME_TRANSFERS to Decimal.zero,
            )

            // Net debt balance per normalized counterparty name, where positive means money
            // received on balance and negative means money given.
            val debtAmounts = hashMapOf<String, Decimal>()
            // Net one-sided transfer amount per counterparty account, where positive means money
            // came in from that account.
            val transferAmounts = hashMapOf<Account, Decimal>()

            val calculationContext = CalculationContext(accountIds)

            transactions.forEach { transaction ->
                val (income, outcome) = transaction.splitAmounts(currency, calculationContext)
                // The type branches are checked first, so INCOME, OUTCOME, DEBT and LOAN
                // transactions never reach the transfer branch. Other transactions that match no
                // branch add nothing.
                when {
                    transaction.type == MoneyObject.Type.INCOME -> {
                        incomeFlows[FlowType.INCOMES] = incomeFlows[FlowType.INCOMES]!! + income
                    }

                    transaction.type == MoneyObject.Type.OUTCOME -> {
                        outcomeFlows[FlowType.EXPENSES] = outcomeFlows[FlowType.EXPENSES]!! + outcome
                    }

                    // Counterparties are keyed by merchant title, falling back to payee and then
                    // to an empty name. The names are normalized so that both spellings of one
                    // counterparty share a key.
                    transaction.type == MoneyObject.Type.DEBT -> {
                        debtAmounts.addAmount(
                            (transaction.merchant?.title ?: transaction.payee ?: "").normalizeName(),
                            income
                        )
                    }

                    // Loan outcome is negated so that, for one counterparty, a DEBT income of 100
                    // and a LOAN outcome of 30 net to +70.
                    transaction.type == MoneyObject.Type.LOAN -> {
                        debtAmounts.addAmount(
                            (transaction.merchant?.title ?: transaction.payee ?: "").normalizeName(),
                            outcome.negate()
                        )
                    }

                    // Only one side of the transfer is counted: money moving in or out of the tracked accounts
                    income.signum() > 0 != outcome.signum() > 0 -> {
                        // When income is positive the money left the outcome account, so that
                        // account is the key. Otherwise the outcome went to the income account and
                        // is stored as a negative.
                        if (income.signum() > 0) {
                            transferAmounts.addAmount(transaction.outcomeAccount, income)
                        } else {
                            transferAmounts.addAmount(transaction.incomeAccount, outcome.negate())
                        }
                    }
                }
            }

            // Example: a net of +70 becomes a LOANS income of 70, and a net of -40 becomes a DEBTS
            // outcome of 40. A net of zero is dropped.
            debtAmounts.forEach { (_, amount) ->
                when {
                    amount.signum() > 0 -> {
                        incomeFlows[FlowType.LOANS] = incomeFlows[FlowType.LOANS]!! + amount
                    }

                    amount.signum() < 0 -> {
                        outcomeFlows[FlowType.DEBTS] = outcomeFlows[FlowType.DEBTS]!! + amount.negate()
                    }
                }
            }

            transferAmounts.forEach { (account, amount) ->
                when {
                    // `&&` binds tighter than `||`, so this matches loan accounts, plus cards only
                    // when their credit limit is positive. Money from such an account counts as
                    // borrowing, and money sent to it counts as a loan payment.
                    account.type == Account.Type.LOAN || account.type == Account.Type.CARD && account.creditLimit.signum() > 0 -> {
                        if (amount.signum() > 0) {
                            incomeFlows[FlowType.LOANS] = incomeFlows[FlowType.LOANS]!! + amount
                        } else {
                            outcomeFlows[FlowType.LOAN_PAYMENTS] = outcomeFlows[FlowType.LOAN_PAYMENTS]!! + amount.negate()
                        }
                    }

                    // Money arriving from any other account is an income transfer, whatever that
                    // account's type.
                    amount.signum() > 0 -> {
                        incomeFlows[FlowType.INCOME_TRANSFERS] = incomeFlows[FlowType.INCOME_TRANSFERS]!! + amount
                    }

                    // Money sent to a deposit or savings account is a deposit. Other outgoing
                    // money is an outcome transfer.
                    account.type == Account.Type.DEPOSIT || account.isSavings -> {
                        outcomeFlows[FlowType.DEPOSITS] = outcomeFlows[FlowType.DEPOSITS]!! + amount.negate()
                    }

                    else -> {
                        outcomeFlows[FlowType.OUTCOME_TRANSFERS] = outcomeFlows[FlowType.OUTCOME_TRANSFERS]!! + amount.negate()
                    }

                }
            }

            val income: Decimal = incomeFlows.values.fold(Decimal.zero) { acc, value -> acc + value }
            val outcome: Decimal = outcomeFlows.values.fold(Decimal.zero) { acc, value -> acc + value }
            // The larger total is the common base, so the larger side's shares add up to at most
            // 1. Example: income 1000 and outcome 400 give a base of 1000.
            val full = if (income > outcome) income else outcome

            var earnedRatio = Decimal.zero
            var spentRatio = Decimal.zero
            var amount = Decimal.zero
            var type = ResultType.RESIDUE
            // Each flow's share of the larger total: at least 1%, and the shares of one side never exceed 1
            val incomesList = incomeFlows.filter { it.value.signum() > 0 }.map { (type, value) ->
                var realFraction = if (full.signum() == 0) Decimal.zero else value / full
                // A positive share under 1% is raised to 1%, so tiny flows stay visible. Example:
                // 3 of 1000 becomes 0.01.
                if (realFraction.signum() > 0 && realFraction < Decimal(0.01)) {
                    realFraction = Decimal(0.01)
                }

                // Once the running sum would pass 1, the flow is cut to the remainder. Which flow
                // is cut depends on the map's iteration order, because the shares are computed
                // before sorting.
                if (earnedRatio + realFraction > Decimal(1)) {
                    realFraction = Decimal(1) - earnedRatio
                }

                earnedRatio += realFraction
                Flow(type, Amount(value, currency.getAmountInstrument()), realFraction)
            }.sortedBy { it.value }.toMutableList()

            val outcomeList = outcomeFlows.filter { it.value.signum() > 0 }.map { (type, value) ->
                var realFraction = if (full.signum() == 0) Decimal.zero else value / full
                if (realFraction.signum() > 0 && realFraction < Decimal(0.01)) {
                    realFraction = Decimal(0.01)
                }

                if (spentRatio + realFraction > Decimal(1)) {
                    realFraction = Decimal(1) - spentRatio
                }

                spentRatio += realFraction
                Flow(type, Amount(value, currency.getAmountInstrument()), realFraction)
            }.sortedBy { it.value }.toMutableList()

            // Both lists are empty only when no category holds a positive amount.
            if (incomesList.isEmpty() && outcomeList.isEmpty()) {
                amount = Decimal.zero
                type = ResultType.NO_DATA
            } else if (income >= outcome) {
                amount = income - outcome
                type = ResultType.RESIDUE

                if (amount.signum() > 0) {
                    outcomeList.add(
                        Flow(
                            FlowType.DIFF,
                            Amount(amount, currency.getAmountInstrument()),
                            Decimal(1) - spentRatio
                        )
                    )
                }
            } else {
                // Example: income 300 and outcome 500 give an OVERSPENDING of 200. The base is
                // 500, so the income shares sum to 0.6 and the DIFF gets 0.4.
                amount = outcome - income
                type = ResultType.OVERSPENDING

                incomesList.add(
                    Flow(
                        FlowType.DIFF,
                        Amount(amount, currency.getAmountInstrument()),
                        Decimal(1) - earnedRatio
                    )
                )
            }

            // All amounts are in the user's currency. The result amount is never negative, and its
            // direction is carried by the type.
            MoneyFlowData(
                period,
                Amount(amount, currency.getAmountInstrument()),
                type,
                Amount(income, currency.getAmountInstrument()),
                incomesList,
                Amount(outcome, currency.getAmountInstrument()),
                outcomeList
            )
        }
    }
}
