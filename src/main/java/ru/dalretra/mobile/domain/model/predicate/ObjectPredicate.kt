package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import range.DateRange

/**
 * This predicate has no fields of its own, and it keeps the matching of MoneyObjectPredicate
 * unchanged.
 */
class ObjectPredicate(
    ids: Collection<Any>? = null,
    excludedIds: Collection<Any>? = null,
    changed: DateRange = DateRange(),
    type: MoneyObject.Type? = null,
    date: DateRange = DateRange(),
    accountIds: Collection<Any>? = null,
    income: DateRange = DateRange(),
    incomeAccountIds: Collection<Any>? = null,
    outcome: DateRange = DateRange(),
    outcomeAccountIds: Collection<Any>? = null,
    instrumentIds: Collection<Any>? = null,
    merchantIds: Collection<Any>? = null,
    tagIds: Collection<Any>? = null,
    excludedTagIds: Collection<Any>? = null,
    payeeIds: Collection<Any>? = null,
    payeeNameFilters: Collection<Any>? = null,
    excludedPayeeNames: Collection<Any>? = null,
    payeeNameContains: Collection<Any>? = null,
    commentContains: Collection<Any>? = null,
    incomeCondition: Boolean? = null,
    outcomeCondition: Boolean? = null,
    transferCondition: Boolean? = null
) : MoneyObjectPredicate(
    ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds,
    instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames,
    payeeNameContains, commentContains, incomeCondition, outcomeCondition, transferCondition
) {

    /**
     * Checking the exact type keeps an ObjectPredicate from equaling an OperationPredicate that
     * has the same base fields. Without it, the state sets of the operation predicate would be
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is ObjectPredicate -> false
            !super.equals(other) -> false
            else -> true
        }
    }

    /**
     * The base hash is wrapped in a list, so the result differs from super.hashCode() but stays
     * consistent with equals.
     */
    override fun hashCode(): Int {
        return listOf(super.hashCode()).hashCode()
    }
}
