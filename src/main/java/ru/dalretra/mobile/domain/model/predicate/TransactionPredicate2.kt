package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import range.DateRange

class TransactionPredicate2(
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
    transferCondition: Boolean? = null,
    states: Collection<MoneyOperation.State>? = null,
    accountIds2: Collection<Any>? = null,
    val enabled: Boolean? = null
) : OperationPredicate(
    ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds, instrumentIds,
    merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames, payeeNameContains, commentContains,
    incomeCondition, outcomeCondition, transferCondition, states
) {
    /**
     * Null and empty both become an empty set, which means no filter on accountIds2.
     */
    val accountIds2 = accountIds2?.toSet() ?: emptySet()

    override fun equals(other: Any?): Boolean {
        return when {
            other !is TransactionPredicate2 -> false
            !super.equals(other) -> false
            accountIds2 != other.accountIds2 -> false
            enabled != other.enabled -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // A null enabled hashes to 0, which matches equals, where two nulls are equal.
        return listOf(super.hashCode(), accountIds2.hashCode(), enabled?.hashCode() ?: 0).hashCode()
    }

    override fun matches(t: MoneyObject): Boolean {
        return when {
            !super.matches(t) -> false
            // The extra filters apply only to ReminderMarker2; every other object that passes
            // super is accepted as is.
            t is ReminderMarker2 -> when {
                // accountIds2 is tested against the id of the marker's reminder2, not against an
                // account field of the marker.
                accountIds2.isNotEmpty() && !accountIds2.contains(t.reminder2.id) -> false
                else -> enabled == null || t.isForecast2 == enabled
            }
            else -> true
        }
    }
}
