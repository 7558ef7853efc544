/*
 * Predicate over money objects that adds two checks for ReminderMarker2 on top of the
 * OperationPredicate rules: a set of reminder ids and an optional forecast flag. Other MoneyObject
 * kinds are decided solely by the inherited rules. The code also imports it as
 * ReminderMarkerFilter, and OperationPredicate.copy rebuilds it with accountIds2 and enabled
 * carried over.
 */
package ru.dalretra.mobile.domain.model.predicate

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal

class TransactionPredicate2(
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
    transferCondition: Boolean? = null,
    states: Collection<MoneyOperation.State>? = null,
    accountIds2: Collection<*>? = null,
    val enabled: Boolean? = null
) : OperationPredicate(
    ids, excludedIds, changed, type, date, accountIds, income, incomeAccountIds, outcome, outcomeAccountIds, instrumentIds,
    merchantIds, tagIds, excludedTagIds, payeeIds, payeeNameFilters, excludedPayeeNames, payeeNameContains, commentContains,
    incomeCondition, outcomeCondition, transferCondition, states
) {
    /**
     * Null and empty input both become an empty set, which turns the reminder id check off.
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
        // A null enabled contributes 0 to the combined hash, in line with equals, which treats
        // null as a value distinct from true and false.
        return listOf(super.hashCode(), accountIds2.hashCode(), enabled?.hashCode() ?: 0).hashCode()
    }

    override fun matches(t: MoneyObject): Boolean {
        return when {
            !super.matches(t) -> false
            // For a marker, a non-empty accountIds2 must contain t.reminder.id, and after that
            // enabled, if set, must equal isForecast. For example, enabled = true rejects a marker
            // whose isForecast is false, while enabled = null accepts both.
            t is ReminderMarker2 -> when {
                accountIds2.isNotEmpty() && !accountIds2.contains(t.reminder.id) -> false
                else -> enabled == null || t.isForecast == enabled
            }
            else -> true
        }
    }
}

// Other names under which the code imports this predicate.
typealias ReminderMarkerFilter = TransactionPredicate2
