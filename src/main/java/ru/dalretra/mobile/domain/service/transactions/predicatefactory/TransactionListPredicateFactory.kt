/*
 * Builds a transaction list filter for a report node. Only the Report mode is handled, and any
 * other mode fails with an error. The node type and the report filter are reduced to a category id
 * and a BudgetRow.Type. These, with the filter's period, accounts, tags and payees, go to
 * BudgetRowOperationsPredicateFactory, which produces the returned predicate.
 */
package ru.dalretra.mobile.domain.service.transactions.predicatefactory

import predicate.Predicate
import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.ReportFilter.Type
import ru.dalretra.mobile.domain.service.report.ReportNode
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode

internal class TransactionListPredicateFactory(private val contextFactory: ManagedObjectContextFactory) {

    fun createPredicate(mode: TransactionListMode): Predicate =
        when (mode) {
            is TransactionListMode.Report -> {
                val factory = BudgetRowOperationsPredicateFactory(contextFactory)
                val type = mode.type
                // Tag nodes use their tag id and transfer nodes use the id of an IdAccountId
                // account; every other case gets one of the fixed id constants, and any other
                // AccountId kind throws.
                val categoryId = when (type) {
                    is ReportNode.Type.Tag -> type.tagId ?: "00000000-0000-0000-0000-000000000000"
                    is ReportNode.Type.Transfer -> when (type.accountId) {
                        null -> "00000000-0000-0000-0000-000000000001"
                        is AccountId.IdAccountId -> type.accountId.id
                        else -> error("unsupported AccountId ${type.accountId}")
                    }
                    else -> "00000000-0000-0000-0000-000000000003"
                }
                // The first matching branch wins, so the transfer-without-account checks must stay
                // before the general transfer ones: an OUTCOME filter with a Transfer node whose
                // accountId is null gives OUTCOME_FEE, not OUTCOME_TRANSFER. A filter type other
                // than OUTCOME or INCOME throws.
                val budgetRowType = when {
                    mode.filter.type == Type.OUTCOME && type is ReportNode.Type.Total -> BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS
                    mode.filter.type == Type.OUTCOME && type is ReportNode.Type.Payee -> BudgetRow.Type.TOTAL_OUTCOME
                    mode.filter.type == Type.OUTCOME && type is ReportNode.Type.Transfer && type.accountId == null -> BudgetRow.Type.OUTCOME_FEE
                    mode.filter.type == Type.OUTCOME && type is ReportNode.Type.Transfer -> BudgetRow.Type.OUTCOME_TRANSFER
                    mode.filter.type == Type.OUTCOME -> BudgetRow.Type.OUTCOME
                    mode.filter.type == Type.INCOME && type is ReportNode.Type.Total -> BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS
                    mode.filter.type == Type.INCOME && type is ReportNode.Type.Payee -> BudgetRow.Type.TOTAL_INCOME
                    mode.filter.type == Type.INCOME && type is ReportNode.Type.Transfer && type.accountId == null -> BudgetRow.Type.INCOME_FEE
                    mode.filter.type == Type.INCOME && type is ReportNode.Type.Transfer -> BudgetRow.Type.INCOME_TRANSFER
                    mode.filter.type == Type.INCOME -> BudgetRow.Type.INCOME
                    else -> error("unexpected mode $mode")
                }
                // A null account list in the filter accepts every account as a balance account.
                // The off-balance check applies only to outcome reports with an explicit account
                // list and uses a debt-only CalculationContext. Payee nodes narrow payees to a
                // one-element set holding the payee title, which may be null. Related rows are
                // included unless a Tag node has isWithSubcategories set to false; a null flag
                // counts as true.
                factory.createPredicate(
                        id = categoryId,
                        type = budgetRowType,
                        period = mode.filter.period,
                        isBalanceAccount = { account -> mode.filter.accounts?.contains(account.id) ?: true },
                        isOffBalanceAccount = { account -> mode.filter.type == Type.OUTCOME && (mode.filter.accounts != null) && CalculationContext(balanceAccounts = mode.filter.accounts, debtOnly = true).includes(account) },
                        tagIds = mode.filter.tags,
                        tagsExcluded = mode.filter.tagsExcluded,
                        payees = when (type) {
                            is ReportNode.Type.Payee -> setOf(type.payee?.title)
                            else -> mode.filter.payees
                        },
                        payeesExcluded = mode.filter.payeesExcluded,
                        withRelated = (type !is ReportNode.Type.Tag || type.isWithSubcategories != false),
                )
            }
            else -> error("unsupported mode $mode")
        }
}
