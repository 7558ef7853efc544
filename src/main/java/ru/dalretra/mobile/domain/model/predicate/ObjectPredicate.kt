/*
 * Concrete predicate over MoneyObject that adds no fields or matching rules of its own: every
 * criterion goes straight to MoneyObjectPredicate, which does the matching. Being a distinct type
 * means equality also requires the other object to be an ObjectPredicate, and the code also
 * imports it as ReminderFilter.
 */
package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal

class ObjectPredicate(
    ids: Collection<*>? = null,
    excludedIds: Collection<*>? = null,
    changed: DateRange<PlatformDate> = DateRange(),
    type: MoneyObject.Type? = null,
    date: DateRange<PlatformDate> = DateRange(),
    accountIds: Collection<*>? = null,
    income: DateRange<Decimal> = DateRange(),
    incomeAccountIds: Collection<*>? = null,
    outcome: DateRange<Decimal> = DateRange(),
    outcomeAccountIds: Collection<*>? = null,
    instrumentIds: Collection<*>? = null,
    merchantIds: Collection<*>? = null,
    tagIds: Collection<*>? = null,
    excludedTagIds: Collection<*>? = null,
    payeeIds: Collection<*>? = null,
    payeeNameFilters: Collection<String?>? = null,
    excludedPayeeNames: Collection<String?>? = null,
    payeeNameContains: Collection<String?>? = null,
    commentContains: Collection<String?>? = null,
    incomeCondition: Boolean? = null,
    outcomeCondition: Boolean? = null,
    transferCondition: Boolean? = null
) : MoneyObjectPredicate(
    ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds,
    instrumentIds, merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames,
    payeeNameContains, commentContains, incomeCondition, outcomeCondition, transferCondition
) {

    override fun equals(other: Any?): Boolean {
        return when {
            // An instance of another MoneyObjectPredicate subclass with identical criteria never
            // equals an ObjectPredicate, because the type check runs before the inherited
            // comparison.
            other !is ObjectPredicate -> false
            !super.equals(other) -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // Wrapping the single inherited hash in a list follows the combining pattern of the other
        // predicates, and equal predicates still hash alike because both equals and hashCode
        // depend only on the inherited state.
        return listOf(super.hashCode()).hashCode()
    }
}

// Other names under which the code imports this predicate.
typealias ReminderFilter = ObjectPredicate
