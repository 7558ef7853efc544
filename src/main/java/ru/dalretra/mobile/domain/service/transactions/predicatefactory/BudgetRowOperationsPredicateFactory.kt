/*
 * Builds a transaction predicate that selects the money operations belonging to one budget row in
 * one period. createPredicate opens a context from the injected factory, fetches accounts and
 * splits their ids into on-balance and off-balance sets using caller callbacks. The row type then
 * picks which account, tag and merchant sets and which transfer or fee flags go into a base
 * TransactionFilter2. That filter is AND-ed with a second filter built from the caller's
 * restrictions, and for the two total-with-transfers types also with an OR-combined extra filter.
 * collectRelatedIds and stripAccountId serve only some row types, and createPredicateForBudgetRow
 * calls createPredicate with its defaults.
 */
package ru.dalretra.mobile.domain.service.transactions.predicatefactory

import ru.dalretra.mobile.domain.interactor.budget.BudgetRow
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.predicate.and
import ru.dalretra.mobile.domain.predicate.or
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import predicate.Predicate
import range.DateRange

/**
 * Фабрика для создания предикатов запросов операций которые попадают в указанную строку бюджета.
 */
class BudgetRowOperationsPredicateFactory(
    private val contextFactory: ManagedObjectContextFactory,
) {

    /**
     * Создает предикат запроса операций по параметрам строки бюджета.
     * @param id Идентификатор строки ([BudgetRow.rowId]).
     * @param type Тип строки ([BudgetRow.type]).
     * @param period Период строки ([BudgetRow.month]).
     * @param isBalanceAccount Функция определения счета на балансе.
     * @param isOffBalanceAccount Функция определения счета вне баланса.
     * @param accountIds Ограничение на список счетов операций.
     * @param incomeAccountIds Ограничение на список счетов зачисления.
     * @param merchantIds Ограничение на список идентификаторов получателей операций.
     * @param tagIds Ограничение на список категорий операций.
     * @param withRelated Признак, необходимо ли учитывать связанные категории (дочерные).
     * @param states Состояния операций, которые должны попасть в выборку.
     */
    fun createPredicate(
        id: String,
        type: BudgetRow.Type,
        period: Period,
        isBalanceAccount: (Account) -> Boolean = { it.isInBalance },
        isOffBalanceAccount: (Account) -> Boolean = { it.isInBalance.not() },
        accountIds: Set<String>? = null,
        incomeAccountIds: Set<String>? = null,
        merchantIds: Set<String>? = null,
        tagIds: Set<String>? = null,
        withRelated: Boolean = true,
        states: Set<MoneyOperation.State> = setOf(MoneyOperation.State.INSERTED, MoneyOperation.State.PLANNED),
        tagsExcluded: Set<String>? = null,
        payees: Set<String?>? = null,
        payeesExcluded: Set<String>? = null
    ): Predicate {
        // A new context is created on each call. It serves the account fetch and, for INCOME and
        // OUTCOME rows, the tag fetch in collectRelatedIds.
        val context = contextFactory.createContext()
        val accountIdsOnBalance: Set<String?>
        val accountIdsOffBalance: Set<String?>
        // These sets start empty and are filled only by the branches below that need them, so
        // every other set stays empty in the base filter.
        var accountIdsForRequest: Set<String?> = setOf()
        var outcomeAccountIds: Set<String?> = setOf()
        var incomeAccountIdsForRequest: Set<String?> = setOf()
        var relatedTagId: Set<String?> = setOf()
        var merchantIdObjects: Set<String?>
        val transactionType: MoneyObject.Type?
        var extraFilter: Predicate? = null
        var onlyHasFeeIncome: Boolean? = null
        var onlyHasFeeOutcome: Boolean? = null
        var onlyHasTransfer: Boolean? = null
        val accounts = context.fetch(
            FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0)
        )
        // Если подходящих счетов нет, подставляется нулевой идентификатор, чтобы фильтр ничего не пропускал
        accountIdsOnBalance = accounts.filter { isBalanceAccount(it) }
            .map { it.id }
            .toSet()
            .let { it.ifEmpty { setOf("00000000-0000-0000-0000-000000000000") } }

        // The two callbacks are applied independently, so custom lambdas may put an account in
        // both sets or in neither. With the defaults each account lands in exactly one set.
        accountIdsOffBalance = accounts.filter { isOffBalanceAccount(it) }
            .map { it.id }
            .toSet()
            .let { it.ifEmpty { setOf("00000000-0000-0000-0000-000000000000") } }

        // Only the first account of type DEBT is used, and the set is empty if there is none.
        val debtAccountId: Set<String?> = accounts.firstOrNull { it.type == Account.Type.DEBT }
            .run { setOfNotNull(this?.id) }

        // Caller tag and merchant restrictions default to empty sets. The debt branches below may
        // replace merchantIdObjects.
        var tagIdsFilter = tagIds ?: setOf()
        merchantIdObjects = merchantIds ?: setOf()
        when (type) {
            BudgetRow.Type.INCOME,
            BudgetRow.Type.OUTCOME -> {
                accountIdsForRequest = accountIdsOnBalance
                // The sentinel row id compared here becomes a null tag, so the tag set holds null
                // instead of that id.
                val tag = when (id) {
                    "00000000-0000-0000-0000-000000000000" -> null
                    else -> id
                }
                // With withRelated, the tag and its direct children match. Otherwise only the tag
                // itself matches.
                relatedTagId = if (withRelated) {
                    collectRelatedIds(tag, context)
                } else {
                    setOf(tag)
                }
            }
            BudgetRow.Type.TOTAL_INCOME,
            BudgetRow.Type.TOTAL_OUTCOME -> {
                accountIdsForRequest = accountIdsOnBalance
            }
            BudgetRow.Type.INCOME_TRANSFER -> {
                incomeAccountIdsForRequest = accountIdsOnBalance
                // A row id other than the fixed constant names a single sending account, and the
                // constant selects the whole off-balance set instead. For example, id "a1" gives
                // outcome {"a1"} with on-balance receiving accounts.
                outcomeAccountIds = id.takeIf { it != "00000000-0000-0000-0000-000000000001" }?.let { setOf(it) } ?: accountIdsOffBalance
                onlyHasTransfer = false
            }
            BudgetRow.Type.OUTCOME_TRANSFER -> {
                // Mirror of INCOME_TRANSFER: the row id (or the off-balance set) is the receiving
                // side, and on-balance accounts are the sending side.
                incomeAccountIdsForRequest = id.takeIf { it != "00000000-0000-0000-0000-000000000001" }?.let { setOf(it) } ?: accountIdsOffBalance
                outcomeAccountIds = accountIdsOnBalance
                onlyHasTransfer = false
            }
            // Fee rows need both sides on balance. They set incomeCondition here, or
            // outcomeCondition for OUTCOME_FEE, to true, with transferCondition false.
            BudgetRow.Type.INCOME_FEE -> {
                incomeAccountIdsForRequest = accountIdsOnBalance
                outcomeAccountIds = accountIdsOnBalance
                onlyHasTransfer = false
                onlyHasFeeIncome = true
            }
            BudgetRow.Type.OUTCOME_FEE -> {
                onlyHasFeeOutcome = true
                onlyHasTransfer = false
                incomeAccountIdsForRequest = accountIdsOnBalance
                outcomeAccountIds = accountIdsOnBalance
            }
            BudgetRow.Type.INCOME_DEBT -> {
                incomeAccountIdsForRequest = accountIdsOnBalance
                outcomeAccountIds = debtAccountId
                // Debt rows pair on-balance accounts with the first debt account. Unless the id
                // equals the fixed constant, it loses its first dash-separated segment to form the
                // merchant id; otherwise the merchant set is empty.
                merchantIdObjects = id.takeIf { it != "00000000-0000-0000-0000-000000000001" }?.stripAccountId()?.let { setOf(it) } ?: setOf()
            }
            BudgetRow.Type.OUTCOME_DEBT -> {
                outcomeAccountIds = accountIdsOnBalance
                incomeAccountIdsForRequest = debtAccountId
                merchantIdObjects = id.takeIf { it != "00000000-0000-0000-0000-000000000001" }?.stripAccountId()?.let { setOf(it) } ?: setOf()
            }
            BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS -> {
                // Matches income operations, transfers out of off-balance accounts, or
                // on-balance-to-on-balance operations with incomeCondition true and
                // transferCondition false. This OR-group is AND-ed onto the base filter at the
                // end.
                extraFilter = TransactionFilter2(
                            type = MoneyObject.Type.INCOME
                        ).or(
                        TransactionFilter2(
                            type = MoneyObject.Type.TRANSFER,
                            outcomeAccountIds = accountIdsOffBalance
                        )
                    ).or(
                    TransactionFilter2(
                        incomeAccountIds = accountIdsOnBalance,
                        outcomeAccountIds = accountIdsOnBalance,
                        incomeCondition = true,
                        transferCondition = false
                    )
                )
                // The base filter additionally requires an on-balance receiving account. Its type
                // stays null, so the OR-group decides which kinds pass.
                incomeAccountIdsForRequest = accountIdsOnBalance
            }
            BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS -> {
                extraFilter = TransactionFilter2(
                            type = MoneyObject.Type.OUTCOME
                        ).or(
                        TransactionFilter2(
                            type = MoneyObject.Type.TRANSFER,
                            incomeAccountIds = accountIdsOffBalance
                        )
                    ).or(
                    TransactionFilter2(
                        incomeAccountIds = accountIdsOnBalance,
                        outcomeAccountIds = accountIdsOnBalance,
                        outcomeCondition = true,
                        transferCondition = false
                    )
                )
                // Mirror of the income case: outcome operations, transfers into off-balance
                // accounts, or on-balance pairs with outcomeCondition true, all limited to
                // on-balance sending accounts.
                outcomeAccountIds = accountIdsOnBalance
            }
            else -> {
                // do nothing
            }
        }
        // This switch covers every BudgetRow.Type, and the total-with-transfers types leave the
        // type open. BALANCE and NET_INCOME passed through the first switch's else branch and
        // throw here, after the account fetch has already run.
        transactionType = when (type) {
            BudgetRow.Type.INCOME,
            BudgetRow.Type.TOTAL_INCOME -> MoneyObject.Type.INCOME
            BudgetRow.Type.OUTCOME,
            BudgetRow.Type.TOTAL_OUTCOME -> MoneyObject.Type.OUTCOME
            BudgetRow.Type.INCOME_TRANSFER,
            BudgetRow.Type.OUTCOME_TRANSFER,
            BudgetRow.Type.INCOME_FEE,
            BudgetRow.Type.OUTCOME_FEE -> MoneyObject.Type.TRANSFER
            BudgetRow.Type.INCOME_DEBT -> MoneyObject.Type.DEBT
            BudgetRow.Type.OUTCOME_DEBT -> MoneyObject.Type.LOAN
            BudgetRow.Type.TOTAL_INCOME_AND_TRANSFERS,
            BudgetRow.Type.TOTAL_OUTCOME_AND_TRANSFERS -> null
            BudgetRow.Type.BALANCE,
            BudgetRow.Type.NET_INCOME -> throw Exception("Invalid budget row type ${type.name}")
        }

        // The date range runs from the period start to the start of the period shifted by one. The
        // second filter holds the caller's restrictions and, AND-ed in, can only narrow the row's
        // own conditions.
        val filter = TransactionFilter2(
            date = DateRange(period.startDate, period.shift(1).startDate),
            type = transactionType,
            accountIds = accountIdsForRequest,
            incomeCondition = onlyHasFeeIncome,
            outcomeAccountIds = outcomeAccountIds,
            incomeAccountIds = incomeAccountIdsForRequest,
            tagIds = relatedTagId,
            outcomeCondition = onlyHasFeeOutcome,
            states = states,
            transferCondition = onlyHasTransfer
        ).and(TransactionFilter2(
            accountIds = accountIds.orEmpty(),
            incomeAccountIds = incomeAccountIds.orEmpty(),
            merchantIds = merchantIdObjects,
            tagIds = tagIdsFilter,
            excludedTagIds = tagsExcluded,
            payeeNameFilters = payees,
            excludedPayeeNames = payeesExcluded
        ))

        // Only the two total-with-transfers types set extraFilter. For every other type the
        // combined filter is returned as is.
        return extraFilter
            ?.let { filter.and(it) }
            ?: filter
    }

    /**
     * Passes the row's id, type and month with all other parameters at their defaults, so
     * Account.isInBalance decides balance and states are INSERTED and PLANNED.
     */
    fun createPredicateForBudgetRow(budget: BudgetRow) =
        createPredicate(budget.rowId, budget.type, budget.month)

    private fun String.stripAccountId(): String {
        // Drops everything up to and including the first dash, so "acc-12-34" becomes "12-34".
        // "abc" has no dash and comes back unchanged.
        return if (contains("-")) split("-").drop(1).joinToString("-") else this
    }

    /**
     * Returns the tag id plus the ids of tags whose parent is that tag. Only one level is
     * followed, so with T → C → G the result is {T, C}.
     */
    private fun collectRelatedIds(tagId: String?, context: ManagedObjectContext): Set<String?> {
        if (tagId == null) {
            // A null tag skips the fetch and yields a set holding only null.
            return setOf(tagId)
        }
        val allTags = context.fetch(
            FetchRequest(Tag2::class, null, setOf(ManagedObject.id), emptyList(), 0, 0)
        )

        return allTags.filter { it.id == tagId || it.parent?.id == tagId }.map { it.id }
            .toSet()
    }
}
